/*
 * These tests run the app's background tasks against the replacement server. Each task's call()
 * runs directly on the test thread, and the tests check the databases, caches and cluster manager
 * it fills. The Paris and OSM refreshes fill two databases, which a registry feeds to the cache
 * fill task; the cluster refresh then filters that cache by map bounds. The collaborative test
 * passes the timestamp from each fetch into the next, so later fetches bring only the changes. The
 * last two tests cover a request with nothing to reach and records that are missing fields.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.collection.ArraySet;

import app.places.CollaborativeDatabase;
import app.places.CollaborativeEntry;
import app.places.DatabaseRegistry;
import app.places.EntryRegistry;
import app.places.GeolocatedDbEntry;
import app.places.OsmDatabase;
import app.places.ParisDatabase;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.ni.trions.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;
import tasks.CollaborativeFetchTask;
import tasks.PhotoFetchTask;

/**
 * The background tasks against the replacement server: Paris and OSM refresh, the registry cache
 * and the cluster refresh, the collaborative add/vote/fetch/delete round, sign-in and photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    /**
     * Credential for the tasks that need authorisation; the tests expect the server to accept it
     * and to refuse "wrong".
     */
    private static final String AUTH = "trions-local-auth";
    private android.app.Application app;

    @Before
    public void setUp() {
        // Started before every test, so each task below has a server to answer it.
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Counts the items handed to the manager, however they are grouped: at zoom 21 it asks for the
     * finest clusters and sums their sizes, so two clusters of three give 6.
     */
    private static int clusteredItems(ClusterManager<GeolocatedDbEntry> manager) {
        int n = 0;
        for (Cluster<GeolocatedDbEntry> cluster : manager.getAlgorithm().getClusters(21f)) {
            n += cluster.getSize();
        }
        return n;
    }

    @Test
    public void parisAndOsmRefreshFillCacheAndClusters() {
        ParisDatabase paris = new ParisDatabase(app);
        assertNotNull(new ParisRetrieveTask(paris, app.getString(R.string.paris_read_updated_api_url)).call());
        // The server's Paris data holds twelve records, and all twelve are stored.
        assertEquals(12, paris.getCount());
        OsmDatabase osm = new OsmDatabase(app);
        // A first OSM run gets the database file path and -1 as its start point; it returns the
        // timestamp that the next run resumes from.
        Long since = (Long) new OsmRetrieveTask(osm, app.getString(R.string.openstreetmap_read_updated_api_url),
                app.getDatabasePath(osm.databaseName).getAbsolutePath(), -1L).call();
        assertNotNull(since);
        assertEquals(12, osm.getCount());
        // A second run from that timestamp must still return a value, and the count staying at 12
        // shows a repeated fetch adds no duplicates.
        assertNotNull(new OsmRetrieveTask(osm, app.getString(R.string.openstreetmap_read_updated_api_url), "", since).call());
        assertEquals(12, osm.getCount());

        DatabaseRegistry registry = new DatabaseRegistry();
        registry.register(app.getResources().getInteger(R.integer.paris_db_handler), paris);
        registry.register(app.getResources().getInteger(R.integer.osm_db_handler), osm);
        EntryRegistry cache = new EntryRegistry();
        new CacheFillTask(cache, registry).call();
        // One cache entry per registered database, so 2, holding 12 + 12 = 24 entries in all.
        assertEquals(2, cache.entries.size());
        assertEquals(24, cache.getAllEntries().size());

        // Three Paris records and three OSM elements lie inside these bounds.
        ClusterManager<GeolocatedDbEntry> manager = new ClusterManager<>(app, new GoogleMap());
        ArraySet<GeolocatedDbEntry> shown = new ArraySet<>();
        LatLngBounds bounds = new LatLngBounds(new LatLng(48.85, 2.35), new LatLng(48.87, 2.38));
        // The refresh puts the entries inside the bounds into shown and passes them to the
        // manager; both counts must be the six noted above.
        new ClusterRefreshTask(cache, shown, manager, bounds).call();
        assertEquals(6, shown.size());
        assertEquals(6, clusteredItems(manager));
        // The same visible set again: the cluster manager is not handed anything.
        manager.clearItems();
        new ClusterRefreshTask(cache, shown, manager, bounds).call();
        assertEquals(0, clusteredItems(manager));
    }

    @Test
    public void collaborativeAddVoteFetchDelete() {
        // Two distinct accounts: the first creates and deletes the entry, the second fetches and
        // votes.
        String me = "300000000000000000001", other = "300000000000000000002", address = "1 rue du Test";
        String readUrl = app.getString(R.string.collaborative_read_updated_api_url);
        String addUrl = app.getString(R.string.collaborative_add_api_url);
        String deleteUrl = app.getString(R.string.collaborative_delete_api_url);
        CollaborativeDatabase db = new CollaborativeDatabase(app);

        // With the wrong credential the add is refused and the task answers false instead of
        // throwing.
        assertEquals(false, new CollaborativeAddTask(48.86, 2.35, address, addUrl, me, "wrong").call());
        assertEquals(true, new CollaborativeAddTask(48.86, 2.35, address, addUrl, me, AUTH).call());
        // A fetch from 0 brings every entry. Because it is made as the other account, the new
        // entry is not flagged as the fetcher's own.
        Long since = (Long) new CollaborativeFetchTask(db, readUrl, 0L, other, AUTH).call();
        CollaborativeEntry entry = db.findByKey(address);
        assertFalse(entry.creator);
        assertEquals(0, entry.upvotes);

        VoteTask vote = new VoteTask((String) entry.key, app.getString(R.string.collaborative_update_api_url),
                VoteTask.VoteType.UP_VOTE, VoteTask.VoteAction.INCREASE, other, AUTH);
        assertEquals(true, vote.call());
        // Repeating the same up vote by the same account is refused, so upvotes stays at 1 below.
        assertEquals(false, vote.call());
        // The incremental fetch from the saved timestamp brings the vote. It also marks the
        // fetching account as the up voter.
        since = (Long) new CollaborativeFetchTask(db, readUrl, since, other, AUTH).call();
        entry = db.findByKey(address);
        assertTrue(entry.upVoter);
        assertFalse(entry.downVoter);
        assertEquals(1, entry.upvotes);

        // Fetching from 0 as the creator sets the creator flag on the stored entry.
        new CollaborativeFetchTask(db, readUrl, 0L, me, AUTH).call();
        assertTrue(db.findByKey(address).creator);
        // Only the creator may delete: the other account's request is refused.
        assertEquals(false, new DeleteEntryTask(entry.key, deleteUrl, other, AUTH).call());
        assertEquals(true, new DeleteEntryTask(entry.key, deleteUrl, me, AUTH).call());
        // The next incremental fetch carries the deletion, so the local row is removed as well.
        assertNotNull(new CollaborativeFetchTask(db, readUrl, since, me, AUTH).call());
        assertNull(db.findByKey(address));
    }

    @Test
    public void signInAndPhoto() {
        assertEquals(true, new SendUserTask("token", app.getString(R.string.collaborative_token_signin_url), AUTH).call());
        assertEquals(false, new SendUserTask("token", app.getString(R.string.collaborative_token_signin_url), "wrong").call());
        // The photo URL points straight at the replacement server's port; the server's image is 64
        // pixels wide.
        Bitmap photo = (Bitmap) new PhotoFetchTask("http://127.0.0.1:" + ReplacementServer.PORT + "/photo.png").call();
        assertEquals(64, photo.getWidth());
    }

    @Test
    public void requestWithoutConnectionAnswersEmpty() {
        // The second constructor argument comes back as the result's index. A URL that cannot be
        // requested gives an empty body instead of an exception.
        ServerTask.TaskResult result = (ServerTask.TaskResult) new ServerTask(2, 5, "no url").call();
        assertEquals(5, (int) result.index);
        assertEquals("", result.body);
    }

    @Test
    public void invalidRecordsAreSkipped() throws Exception {
        ParisDatabase paris = new ParisDatabase(app);
        // parseRecords is called directly with inline JSON. The second record has empty fields and
        // is skipped, while the first is stored.
        new ParisRetrieveTask(paris, "").parseRecords("{\"nhits\":2,\"records\":[{\"recordid\":\"a\",\"fields\":{\"adresse\":\"1 rue A\","
                + "\"code_postal\":\"75001\",\"geo_point_2d\":[48.8,2.3]}},{\"recordid\":\"b\",\"fields\":{}}]}");
        // The address joins the street and postal code with a space: "1 rue A" and "75001" give "1
        // rue A 75001".
        assertEquals("1 rue A 75001", paris.findFirst("_id = ?", new String[]{"a"}).address);
        assertEquals(1, paris.getCount());
        OsmDatabase osm = new OsmDatabase(app);
        // The second element has no lat or lon, so only the first is stored.
        new OsmRetrieveTask(osm, "", "", 0L).parseRecords("{\"timestamp\":5,\"elements\":[{\"id\":\"1\",\"lat\":48.8,"
                + "\"lon\":2.3},{\"id\":\"2\"}]}");
        assertEquals(1, osm.getCount());
    }
}
