/*
 * Checks that a CategoryViewModel asked for the "game" kind fills its categories LiveData from the
 * store server, which is started before each test and stopped after it. The test also checks that
 * the kind was sent as the type parameter of the first recorded request to the category endpoint.
 */
package com.prinerel.viewmodel.category;

import static org.junit.Assert.assertEquals;

import com.mobile.indiapp.biz.category.bean.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** The categories tab's list: the store's categories of the asked kind. */
@RunWith(RobolectricTestRunner.class)
public class CategoryViewModelTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameCategoriesComeFromTheStore() throws Exception {
        CategoryViewModel model = new CategoryViewModel();
        model.fetchCategory("game");
        // fetchCategory answers later, so the names are read only once getValue is no longer null.
        NetTestSupport.await(() -> model.getCategories().getValue() != null);

        List<String> names = new ArrayList<>();
        for (CategoryItem item : model.getCategories().getValue()) {
            names.add(item.name);
        }
        // The list comparison goes element by element, so the names must arrive in exactly this
        // order.
        assertEquals(List.of("Racing", "Puzzle", "Board", "Action", "Casual"), names);
        assertEquals("game", server.recorded("/api/appstore_api/category/home_new").get(0).params.get("type"));
    }
}
