/*
 * Holds a single perform method whose empty body has no effect.
 */
package com.torsaria.musicspeedchanger;

public class NoOpAction
{
    // No operation
	public void perform()
	{
	}
}
