/*
 * Checks PackageCheckUtils against Robolectric's package manager. A lookup fails for a package
 * that is not installed, an empty name or a null context, and succeeds once GameTestCase installs
 * the package. The signature digest is a fixed lowercase hex string for signed info and empty for
 * info without signatures or for null.
 */
package com.tencent.mtt.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.nmrq.lib.GameTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PackageCheckUtilsTest extends GameTestCase {

	@Test
	public void installedPackagesAreFoundAndSignedByTheirFirstSignature() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(PackageCheckUtils.getInstalledPKGInfo("com.tencent.mtt", context));
		assertNull(PackageCheckUtils.getInstalledPKGInfo("", context));
		assertNull(PackageCheckUtils.getInstalledPKGInfo("com.tencent.mtt", null));
		installApp("com.tencent.mtt", 1);
		assertNotNull(PackageCheckUtils.getInstalledPKGInfo("com.tencent.mtt", context));

		PackageInfo signed = new PackageInfo();
		// Two signatures are given so the digest's value shows which signature it is taken from.
		signed.signatures = new Signature[] { new Signature("abc".getBytes()), new Signature("other".getBytes()) };
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PackageCheckUtils.getHainaSignMd5(signed));
		assertEquals("", PackageCheckUtils.getHainaSignMd5(new PackageInfo()));
		assertEquals("", PackageCheckUtils.getHainaSignMd5(null));
	}
}
