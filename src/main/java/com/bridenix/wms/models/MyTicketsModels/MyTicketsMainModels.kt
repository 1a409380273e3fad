package com.bridenix.wms.models.MyTicketsModels

/**
 * A list of ticket items.
 */
class MyTicketsMainModels : ArrayList<MyTicketsMainModelsItem>()
