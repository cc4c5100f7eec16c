package com.teltevio;

public final class BuildConfig {
	public static final boolean DEBUG = false; 
}
