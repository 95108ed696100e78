package com.drataro.upnpcontroller.manager.brivalor.models;

/**
 * The "error" object of an error response; no field of it is read.
 */
public class ErrorObject {
}
