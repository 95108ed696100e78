/*
 * Empty abstract base class with no members of its own.
 */
package com.drataro.upnpcontroller.view;

abstract public class AbstractAppView {
}
