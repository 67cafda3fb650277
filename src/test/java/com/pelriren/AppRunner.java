package com.pelriren;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http left to the test classpath: android-all holds a few old classes of it (its
 * SSLSocketFactory among them) that don't fit the httpclient whose DefaultHttpClient CYPlatform's https login uses.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Keeping org.apache.http out of Robolectric's instrumented packages means the test
	 * classpath's httpclient is loaded, not android-all's older classes of it.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
