/*
 * Provides an OperateGame implementation whose payFinish callback receives a string and does
 * nothing.
 */
package com.pelriren.cy;

import wxd.util.OperateGame;

public class MyPay implements OperateGame
{
	@Override
	public void payFinish(String oid) {
		
	}
}
