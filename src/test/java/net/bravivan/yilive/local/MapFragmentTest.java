package net.bravivan.yilive.local;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * A post's address → the map page (the post's button is covered by PersonalDynamicsFragmentTest). The served
 * AMap 2D SDK asks its own hosts for tiles and keys: every connection that is not to localhost goes, as to a
 * proxy, to the stand-in server, which records it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private StandInServer server;
    /**
     * The JVM-wide default selector from before setUp. It is kept so tearDown can restore it;
     * otherwise the proxy routing would leak into every later test in the same JVM.
     */
    private ProxySelector before;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        before = ProxySelector.getDefault();
        int port = Integer.parseInt(server.address().replaceAll(".*:", ""));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            // Failures are only reported here, and nothing is done with them; the list from select
            // stays the same on any retry.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void tearDown() {
        // The selector is restored before the server closes, so no connection is routed to a port
        // that is being shut down.
        ProxySelector.setDefault(before);
        server.close();
        AppTest.reset();
    }

    @Test
    public void thePostsPlaceIsShownOnTheMapWithItsNameAndAddress() {
        Bundle bundle = new Bundle();
        // The keys latLng, name and address are the ones the asserts below find reflected in the
        // page.
        bundle.putParcelable("latLng", new LatLng(30.1, 114.2));
        bundle.putString("name", "果园路");
        bundle.putString("address", "武汉市洪山区果园路8号");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", MapFragment.class.getName()).putExtra("title", "地址").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The views are read only after AppTest.run(2000), which gives the fragment and map time
        // to apply the bundle.
        AppTest.run(2000);
        assertEquals("果园路", ((TextView) c.findViewById(R.id.map_location_name)).getText().toString());
        assertEquals("武汉市洪山区果园路8号", ((TextView) c.findViewById(R.id.map_location_address)).getText().toString());
        MapView map = c.findViewById(R.id.map);
        // Only latitude is compared, with a 1e-4 tolerance, because the camera target is a double
        // and may not come back exactly as 30.1.
        assertEquals(30.1, map.getMap().getCameraPosition().target.latitude, 1e-4);
    }
}
