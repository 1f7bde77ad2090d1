/*
 * Drives the game detail screen under Robolectric after sign-in, opening it from the grid, from
 * search or directly with popupGameDetailActivity. Feed records go out through send, and the tests
 * then poll with waitUntil until the screen shows them. Results are read back from the odds,
 * injury and props lists by view id, with rows, bookRow and text turning those lists into plain
 * values. State is shared between screens through the ModelLocator singleton and static fields
 * such as GameDetailActivity.event and MainActivity.periodTypeId.
 */
package com.velrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.datagrid.GameCell;
import com.velrinix.gamedetail.BoxScoreView;
import com.velrinix.gamedetail.OddsCell;
import com.velrinix.gamedetail.PropsCell;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The game detail screen, reached from sign-in against the stand-in, and the rules it rests on. */
public class GameDetailActivityTest extends FeedTestSupport {
	/**
	 * ModelLocator is a singleton, so this reference sees the same event, box score and sportsbook
	 * maps that the activities read and that feed records update.
	 */
	private final ModelLocator model = ModelLocator.getInstance();

	/**
	 * Fails at once unless broadcast returns 1, so a failed broadcast shows up here and not later
	 * as a waitUntil that never succeeds.
	 */
	private void send(String record) throws Exception {
		assertEquals(1, server.broadcast(record));
	}

	/**
	 * Waits for the grid row first, because the schedule is only there some time after sign-in.
	 * Clicking the row's game info view starts GameDetailActivity, which startedActivity returns.
	 */
	private GameDetailActivity openFromGrid(final MainActivity main, final String eventId) throws Exception {
		waitUntil("the grid shows game " + eventId, () -> row(main, eventId) != null);
		row(main, eventId).gameInfoView.performClick();
		return startedActivity(main, GameDetailActivity.class);
	}

	/**
	 * Returns the direct children in layout order. The id must belong to a ViewGroup, or the cast
	 * fails.
	 */
	private static List<View> rows(Activity detail, int listId) {
		ViewGroup list = (ViewGroup) detail.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	/**
	 * Casts each odds list child to OddsCell and matches on its sportsbook id. It returns null
	 * when no row has that book, and a child of another type throws ClassCastException.
	 */
	private static OddsCell bookRow(Activity detail, String sportsbookId) {
		for (View row : rows(detail, R.id.odds_cell_list)) {
			if (((OddsCell) row).sportsbook.sportsbookId.equals(sportsbookId))
				return (OddsCell) row;
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs onPrepareOptionsMenu after onCreateOptionsMenu on a fresh menu, so any title set while
	 * preparing is applied. The Add and Remove assertions read that title.
	 */
	private static String favoriteTitle(Activity detail) {
		Menu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_favorite).getTitle().toString();
	}

	@Test
	public void gameFromTheGridShowsItsBooksInjuriesAndProps() throws Exception {
		// The user's book settings: Summit first, the opening board hidden
		prefs().putString("pref_casino_setting_order", "489-2-").putString("pref_casino_setting_invisible", "37-").commit();
		// Both settings are committed before sign-in, so the screen is built under them. Each id
		// in the values ends with a dash.
		GameDetailActivity detail = openFromGrid(signIn(USER, PASSWORD), "1001");

		assertEquals("HAW vs VAL", detail.getActionBar().getTitle());
		List<String> books = new ArrayList<String>();
		for (View row : rows(detail, R.id.odds_cell_list))
			books.add(text(row, R.id.txt_sportsbook));
		// Book 489 comes before book 2, as the order setting lists them.
		assertEquals(Arrays.asList("Summit Book", "Harbor Book", "Harbor Book Opener", "Summit Book Opener"), books);
		OddsCell harbor = bookRow(detail, "2");
		assertEquals(Arrays.asList("-150", "+130", "-3-10", "+3-10"), Arrays.asList(text(harbor, R.id.txt_away_ml),
				text(harbor, R.id.txt_home_ml), text(harbor, R.id.txt_away_ps), text(harbor, R.id.txt_home_ps)));
		// Book 11002 still gets a row even with an empty away moneyline, so a book with no price
		// keeps its row with blank cells.
		assertEquals("", text(bookRow(detail, "11002"), R.id.txt_away_ml));

		List<View> injuries = rows(detail, R.id.injury_cell_list);
		assertEquals(2, injuries.size());
		assertEquals(Arrays.asList("J. Marlow", "Questionable", "Ankle"), Arrays.asList(text(injuries.get(0), R.id.txt_player),
				text(injuries.get(0), R.id.txt_description), text(injuries.get(0), R.id.txt_content)));
		assertEquals(Color.RED, ((TextView) injuries.get(0).findViewById(R.id.txt_player)).getCurrentTextColor());
		assertEquals("T. Okafor", text(injuries.get(1), R.id.txt_player));

		List<View> props = rows(detail, R.id.props_cell_list);
		assertEquals(1, props.size());
		PropsCell prop = (PropsCell) props.get(0);
		assertEquals("6001", prop.event.eventId);
		// Its scroll view is wide enough for a column per book
		assertEquals(model.sportsbookList.size(), ((ViewGroup) prop.oddsScrollView.getChildAt(0)).getChildCount());

		BoxScoreView boxScore = (BoxScoreView) detail.findViewById(R.id.box_score_view);
		// The box score view holds the very Event instance from the model map, and no box score
		// has arrived yet for this game.
		assertSame(model.eventMap.get("1001"), boxScore.event);
		assertNull(boxScore.boxscore);
	}

	@Test
	public void gameFromSearchShowsItsBoxScoreAndNoInjuriesOrProps() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		// Search is opened from the main menu. Its full schedule list is walked directly, and
		// clicking game 3001's info view starts the detail screen from search instead of the grid.
		shadowOf(main).clickMenuItem(R.id.action_search);
		SearchActivity search = startedActivity(main, SearchActivity.class);
		ViewGroup list = (ViewGroup) search.findViewById(R.id.lvFullSchedule);
		for (int i = 0; i < list.getChildCount(); i++) {
			GameCell cell = (GameCell) list.getChildAt(i);
			if (cell.event.eventId.equals("3001"))
				cell.gameInfoView.performClick();
		}
		GameDetailActivity detail = startedActivity(search, GameDetailActivity.class);

		assertEquals("MET vs LAK", detail.getActionBar().getTitle());
		BoxScoreView boxScore = (BoxScoreView) detail.findViewById(R.id.box_score_view);
		assertEquals("48", boxScore.boxscore.awayScore);
		// Drawing onto a bitmap-backed canvas lets the shadow canvas record each text draw, and
		// the loop below reads those records back.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
		boxScore.draw(canvas);
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		// The drawn texts must include both abbreviations, both totals and the detail scores. The
		// recorded list is printed if this fails.
		assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("MET", "LAK", "48", "51", "24", "30")));
		assertEquals(Color.BLACK, ((ColorDrawable) ((View) boxScore.getParent()).getBackground()).getColor());
		assertEquals(5, rows(detail, R.id.odds_cell_list).size());
		assertEquals(0, rows(detail, R.id.injury_cell_list).size());
		assertEquals(0, rows(detail, R.id.props_cell_list).size());
	}

	@Test
	public void lineChangeForTheGameReachesItsRow() throws Exception {
		final GameDetailActivity detail = openFromGrid(signIn(USER, PASSWORD), "1001");
		// This record for game 1001, book 2 and period 1 moves the moneyline to -170 and +150.
		send("{'type':'MATCHUP_MONEY_LINE','eventId':'1001','sportsbookId':'2','periodTypeId':'1','awayPrice':-170,'homePrice':150}");
		waitUntil("the Harbor row shows the new line", () -> text(bookRow(detail, "2"), R.id.txt_away_ml).equals("-170"));
		assertEquals("+150", text(bookRow(detail, "2"), R.id.txt_home_ml));
		// The changed cell is painted red, and book 489 keeps its -160, so only book 2's row took
		// the new line.
		assertEquals(Color.RED, ((ColorDrawable) bookRow(detail, "2").findViewById(R.id.txt_away_ml).getBackground()).getColor());
		assertEquals("-160", text(bookRow(detail, "489"), R.id.txt_away_ml));
	}

	@Test
	public void markedFavoriteIsListedUnderFavoriteUntilUnmarked() throws Exception {
		final MainActivity main = signIn(USER, PASSWORD);
		NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		GameDetailActivity detail = openFromGrid(main, "1001");
		assertEquals("Add Favorite", favoriteTitle(detail));
		shadowOf(detail).clickMenuItem(R.id.action_favorite);
		assertEquals("Remove Favorite", favoriteTitle(detail));
		// Saved, so the next sign-in marks it again
		assertTrue(UserPreferenceManager.getInstance(null).getFavoriteEventIds().contains("1001"));

		drawer.setSelect(13);
		detail = openFromGrid(main, "1001");
		assertNull(row(main, "1002"));
		shadowOf(detail).clickMenuItem(R.id.action_favorite);
		assertEquals("Add Favorite", favoriteTitle(detail));
		mainController.pause().resume();
		ListAdapter grid = ((ListView) main.findViewById(R.id.lvSchedule)).getAdapter();
		for (int i = 0; i < grid.getCount(); i++)
			assertNotSame(model.eventMap.get("1001"), grid.getItem(i));
		assertTrue(UserPreferenceManager.getInstance(null).getFavoriteEventIds().isEmpty());
	}

	@Test
	public void tappedBookOpensItsLineHistory() throws Exception {
		GameDetailActivity detail = openFromGrid(signIn(USER, PASSWORD), "1001");
		bookRow(detail, "489").performClick();
		LineHistoryActivity history = startedActivity(detail, LineHistoryActivity.class);
		assertEquals("Line History - HAW vs VAL", history.getSupportActionBar().getTitle());
		WebView webView = (WebView) history.findViewById(R.id.line_history_webview);
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("send_history.servlet?0,489,0,101&source=mobile"));
	}

	@Test
	public void rowRedrawsOnlyForItsEventBookAndTheGridsPeriod() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		// The static periodTypeId is set before the screen opens, which makes period 2 the grid's
		// period.
		MainActivity.periodTypeId = "2";
		final GameDetailActivity detail = openFromGrid(main, "1001");
		// Each book label is overwritten with "stale". A row that redraws shows its real name
		// again, and a row left alone keeps the marker.
		for (View row : rows(detail, R.id.odds_cell_list))
			((TextView) row.findViewById(R.id.txt_sportsbook)).setText("stale");
		// The first record has the wrong period and the second the wrong game. Only the third
		// matches game 1001, period 2 and book 489.
		send("{'type':'MATCHUP_MONEY_LINE','eventId':'1001','sportsbookId':'2','periodTypeId':'1','awayPrice':-170,'homePrice':150}");
		send("{'type':'MATCHUP_MONEY_LINE','eventId':'1002','sportsbookId':'2','periodTypeId':'2','awayPrice':-120,'homePrice':100}");
		send("{'type':'MATCHUP_MONEY_LINE','eventId':'1001','sportsbookId':'489','periodTypeId':'2','awayPrice':-125,'homePrice':105}");
		waitUntil("the Summit row is redrawn", () -> text(bookRow(detail, "489"), R.id.txt_sportsbook).equals("Summit Book"));
		assertEquals("-125", text(bookRow(detail, "489"), R.id.txt_away_ml));
		// Book 2 stays stale: the period-1 record names this game and book but does not redraw the
		// row.
		assertEquals("stale", text(bookRow(detail, "2"), R.id.txt_sportsbook));
	}

	@Test
	public void boxScoreRedrawsOnlyForItsGame() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		main.popupGameDetailActivity(model.eventMap.get("3001"));
		final GameDetailActivity detail = startedActivity(main, GameDetailActivity.class);
		final BoxScoreView boxScore = (BoxScoreView) detail.findViewById(R.id.box_score_view);
		// A box score for game 1001 is stored in the model map, yet this screen's 3001 box score
		// must stay at 48.
		send("{'type':'BOX_SCORE','eventId':'1001','awayScore':'7','homeScore':'0','sequence':1,'awayScoreDetailList':[7],'homeScoreDetailList':[0]}");
		waitUntil("the other game's box score is kept", () -> model.boxscoreMap.containsKey("1001"));
		assertEquals("48", boxScore.boxscore.awayScore);
		send("{'type':'BOX_SCORE','eventId':'3001','awayScore':'55','homeScore':'51','sequence':3,'awayScoreDetailList':[24,31],'homeScoreDetailList':[30,21]}");
		waitUntil("the box score is redrawn", () -> "55".equals(boxScore.boxscore.awayScore));
	}

	@Test
	public void startedAgainItShowsTheNewGame() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		waitUntil("the grid shows game 1001", () -> row(main, "1001") != null);
		row(main, "1001").gameInfoView.performClick();
		// Building the activity from the started intent keeps its controller, so newIntent can
		// later reach this same instance.
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		main.popupGameDetailActivity(model.eventMap.get("3001"));
		// Delivering the second intent to the running activity must switch the title, box score
		// and odds rows to game 3001 and empty the injury and props lists.
		controller.newIntent(shadowOf(main).getNextStartedActivity());
		GameDetailActivity detail = controller.get();
		assertEquals("MET vs LAK", detail.getActionBar().getTitle());
		assertEquals("48", ((BoxScoreView) detail.findViewById(R.id.box_score_view)).boxscore.awayScore);
		assertSame(model.eventMap.get("3001"), bookRow(detail, "2").event);
		assertEquals(0, rows(detail, R.id.injury_cell_list).size());
		assertEquals(0, rows(detail, R.id.props_cell_list).size());
	}

	@Test
	public void livesLikeItsSiblingScreens() throws Exception {
		MainActivity main = signIn(USER, PASSWORD);
		main.popupGameDetailActivity(model.eventMap.get("1001"));
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		GameDetailActivity detail = controller.get();
		assertTrue(EventBus.getDefault().isRegistered(detail));
		assertSame(detail, VelrinixApplication.topActivity);
		View content = detail.findViewById(android.R.id.content);
		assertTrue(content.getKeepScreenOn());
		// Turning off prevent-sleep takes effect on the next resume, which clears keep-screen-on
		// on the content view.
		prefs().putBoolean("pref_key_prevent_sleep_mode", false).commit();
		controller.pause().resume();
		assertFalse(content.getKeepScreenOn());
		assertTrue((detail.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
		// Unregistering from the bus must have happened by destroy.
		controller.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(detail));

		// Started with no game, it closes
		GameDetailActivity.event = null;
		// The static event is cleared first, so the empty Intent leaves the screen with no game.
		assertTrue(Robolectric.buildActivity(GameDetailActivity.class, new Intent()).setup().get().isFinishing());
	}
}
