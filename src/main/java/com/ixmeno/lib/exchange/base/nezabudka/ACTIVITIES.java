package com.ixmeno.lib.exchange.base.nezabudka;

/**
 * экраны, которые называют события
 */
public enum ACTIVITIES
{
	ACT_PORTAL
}
