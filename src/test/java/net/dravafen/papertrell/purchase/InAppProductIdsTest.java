/*
 * Checks how InAppProductIds maps a price, a book id or the subscriptions to store product ids
 * read from the assets/inapp tables. An id is the package name, a dot and a suffix, except for
 * packages whose rules map to the SHELF prefix; as changes the package name that a context
 * reports. reset clears the static caches by reflection, so each lookup reads the tables for the
 * current package; PurchaseTest reuses reset and field.
 */
package net.dravafen.papertrell.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import net.dravafen.papertrell.inapp.common.InAppPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product ids from the shipped assets/inapp tables. */
@RunWith(RobolectricTestRunner.class)
public class InAppProductIdsTest {

	/**
	 * Product id prefix used for the packages that map to the shelf.
	 */
	static final String SHELF = "net.dravafen.papertrell.shelf00000000000000000000000000000001.";

	/** Forgets the static tables, prices, pending purchases and store answers earlier tests left. */
	static void reset() throws Exception {
		// Clears every Map field of ProductPriceHandler whatever its name, so a newly added map
		// field is cleared too.
		for (Field f : ProductPriceHandler.class.getDeclaredFields()) {
			if (Map.class.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				((Map<?, ?>) f.get(null)).clear();
			}
		}
		// With the cached tables nulled, the next lookup loads them again for the context it is
		// given.
		field(InAppProductIds.class, "jsonObject").set(null, null);
		field(InAppProductIds.class, "jsonSubsObject").set(null, null);
		field(PendingPurchases.class, "sharedPref").set(null, null);
		InAppPurchase.setTestProductInfo(null);
		InAppPurchase.setTestPurchaseResult(null);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Only getPackageName changes; resources and assets still come from the test application.
	 */
	private static Context as(final String pkg) {
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return pkg;
			}
		};
	}

	@Test
	public void priceToProductId() throws Exception {
		reset();
		Context app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName() + ".";
		assertEquals(pkg + "tier1", InAppProductIds.getSkuByPrice(app, "0.99"));
		// no 4.49 tier: it rounds to 4, as 3.99 does
		assertEquals(pkg + "tier4", InAppProductIds.getSkuByPrice(app, "4.49"));
		// A price that is not a number maps to no product.
		assertNull(InAppProductIds.getSkuByPrice(app, "FREE"));
	}

	@Test
	public void packageRulesAndPricesWithoutTier() throws Exception {
		reset();
		Context app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName() + ".";
		// 9.99 and 0.20 fall outside the tiers and give null.
		assertNull(InAppProductIds.getSkuByPrice(app, "9.99"));
		assertNull(InAppProductIds.getSkuByPrice(app, "0.20"));
		assertEquals(Arrays.asList(pkg + "monthly", pkg + "yearly"), InAppProductIds.getAllSubscriptionProductSkuIds(app));
		// A book id keeps its digits before _AN: 1002_AN gives book1002.
		assertEquals(pkg + "book1002", InAppProductIds.getNonConsumableSku(app, "1002_AN"));

		// Reset before each package, since the loaded tables are cached in statics.
		reset();
		Context papertrell = as("net.dravafen.papertrell");
		assertEquals(SHELF + "tier2", InAppProductIds.getSkuByPrice(papertrell, "1.99"));
		assertEquals(SHELF + "yearly", InAppProductIds.getAllSubscriptionProductSkuIds(papertrell).get(1));
		assertEquals("1 Year", InAppProductIds.getsubPricetype(SHELF + "yearly"));
		assertEquals(SHELF + "book1002", InAppProductIds.getNonConsumableSku(papertrell, "1002_AN"));

		reset();
		// This package also maps to SHELF, with 4.99 on tier5.
		assertEquals(SHELF + "tier5", InAppProductIds.getSkuByPrice(as("com.dravafen.sas"), "4.99"));
	}
}
