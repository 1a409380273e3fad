package com.bridenix.wms.models.MyTicketsModels

/**
 * A list of ticket items. Each override only delegates to ArrayList, so lookup and removal match
 * elements by their equals.
 */
class MyTicketsMainModels : ArrayList<MyTicketsMainModelsItem>(){
    override fun contains(element: MyTicketsMainModelsItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: MyTicketsMainModelsItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: MyTicketsMainModelsItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: MyTicketsMainModelsItem): Boolean {
        return super.remove(element)
    }
}
