package com.pelriren.cytjtwo;

/* Automatically generated file. DO NOT MODIFY */
//this is a debug release
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
