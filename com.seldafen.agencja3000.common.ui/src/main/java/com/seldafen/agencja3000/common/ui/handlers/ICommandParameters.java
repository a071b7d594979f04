/*
 * Holds one shared string constant, VIEW, for command parameters.
 */
package com.seldafen.agencja3000.common.ui.handlers;

public interface ICommandParameters {
  public static final String VIEW = "com.seldafen.agencja3000.view";
}
