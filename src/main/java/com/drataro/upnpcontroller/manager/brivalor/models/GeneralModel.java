package com.drataro.upnpcontroller.manager.brivalor.models;

/**
 * The body of a user request answered only by its status; no field of it is read.
 */
public class GeneralModel {
}
