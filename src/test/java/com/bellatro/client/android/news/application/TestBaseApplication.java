package com.bellatro.client.android.news.application;

import com.bellatro.client.android.news.fragment.PagerFragmentRegistry;
import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric uses this in place of BaseApplication in every test (a "Test" class beside the
 * manifest's one). The app keeps process-wide state in statics that outlive a test in the same
 * JVM; each test starts as a new process would.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        try {
            set(IndustryCache.class, "cachedJson", null);
            set(IndustryCache.class, "loading", false);
            // Singletons would keep the last test's Application and its folders.
            for (Class<?> singleton : new Class<?>[] {NewsApiClient.class, NewsAppServiceImpl.class,
                    CollectionService.class, IndustryClickService.class}) {
                set(singleton, "instance", null);
            }
            IndustryCache.relatedIndustries.clear();
            IndustryCache.otherIndustries.clear();
            IndustryCache.sortedIndustries.clear();
            for (String list : new String[] {"headLineFragments", "websiteFragments", "websiteBeanFragments"}) {
                Field field = PagerFragmentRegistry.class.getDeclaredField(list);
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
