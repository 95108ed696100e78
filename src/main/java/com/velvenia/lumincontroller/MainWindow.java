/*
 * Names the main window here; all behaviour is inherited from MainWindowController.
 */
package com.velvenia.lumincontroller;

import streamplayer.controller.MainWindowController;

public class MainWindow extends MainWindowController {

}
