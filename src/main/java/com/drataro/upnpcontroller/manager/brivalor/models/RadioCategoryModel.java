package com.drataro.upnpcontroller.manager.brivalor.models;

/**
 * A single radio category (GET radio-categories/{id}).
 */
public class RadioCategoryModel extends Category {
}
