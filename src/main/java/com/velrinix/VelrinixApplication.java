/*
 * Drives sign-in and data loading as a chain of bus notifications, all handled on the main thread.
 * It also holds the app-wide timers, the single progress dialog and the current top activity. Each
 * step issues the next ConnectionManager request and updates the dialog text: connected, version
 * check, login, dictionary, optional load settings, schedule, odds, and finally model built. The
 * model-built step opens MainActivity and starts a once-a-second game-start check. Failures,
 * disconnects and duplicate logins close the dialog and alert on topActivity; some also disconnect
 * or stop the timers. Every handler relies on topActivity having been set by an activity's
 * onResume.
 */
package com.velrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.velrinix.domain.CheckVersionRespond;
import com.velrinix.domain.Event;
import com.velrinix.domain.LoginRespond;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.model.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelrinixApplication extends Application {

    private static final Logger logger = LoggerFactory.getLogger(VelrinixApplication.class);

    private static VelrinixApplication instance = null;
    private static ConnectionManager connectionManager = ConnectionManager.getInstance();
    private static ModelLocator model = ModelLocator.getInstance();

    /**
     * startTimers creates these after each successful login, and stopTimers cancels them. A
     * cancelled java.util.Timer rejects new tasks with IllegalStateException, so nothing may be
     * scheduled on one between a stop and the next start.
     */
    public static Timer lineChangeTimer;
    public static Timer halftimeCountDownTimer;
    public static Timer gameCheckingTimer;
    public static Timer connectionCheckTimer;
    /**
     * Activities set this in onResume, as LineHistoryActivity and LoadSettingActivity do. Dialogs,
     * intents and the progress dialog are all built on it.
     */
    public static Activity topActivity;

    private static TimerTask gameCheckingTask;
    /**
     * One dialog is shared by the whole sequence. Handlers set it to null after dismissing it, so
     * later steps skip their text updates when none is showing.
     */
    private static ProgressDialog progressDialog;

    public VelrinixApplication() {
        instance = this;

        // Registering with the bus makes it deliver each posted NotificationEvent to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    public static String getShortVersion() {

        return "1.9.0";
    }

    public static String getVersion() {

        return "Version: 1.9.0 (Build 78)";
    }

    /**
     * Replaces all four references without cancelling the old timers, so call stopTimers first if
     * they may still be running.
     */
    public static void startTimers() {

        lineChangeTimer = new Timer();
        halftimeCountDownTimer = new Timer();
        gameCheckingTimer = new Timer();
        connectionCheckTimer = new Timer();
    }

    /**
     * The null checks cover the state before the first startTimers call. cancel discards the
     * scheduled tasks, and purge removes them from the queue.
     */
    public static void stopTimers() {

        if (lineChangeTimer != null) {

            lineChangeTimer.cancel();
            lineChangeTimer.purge();
        }

        if (halftimeCountDownTimer != null) {

            halftimeCountDownTimer.cancel();
            halftimeCountDownTimer.purge();
        }

        if (gameCheckingTimer != null) {

            gameCheckingTimer.cancel();
            gameCheckingTimer.purge();
        }

        if (connectionCheckTimer != null) {

            connectionCheckTimer.cancel();
            connectionCheckTimer.purge();
        }
    }

    public static void showProgressDialog(final String message) {

        // Dialogs must be created on the UI thread, so creation is posted to topActivity's main
        // looper; callers may be on any thread.
        Handler handler = new Handler(topActivity.getMainLooper()); 

        handler.post(new Runnable() {

                public void run() {

                    progressDialog = ProgressDialog.show(topActivity, null, message);
                }
            });
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void removeProgressDialog() {

        if (progressDialog != null) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Each branch handles one step or one failure of the sign-in sequence; any type not listed is
     * ignored.
     */
    public void onEventMainThread(NotificationEvent event) {

        if (event.type == "BNRConnectFailedNotification") {

            logger.info("BNRConnectFailedNotification received!");

            // The sequence stops here, so close the pending progress dialog before alerting.
            if (progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }

            new AlertDialog.Builder(topActivity)
                .setTitle("Connect to server failed")
                .setMessage("Network is not available!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    
                        public void onClick(DialogInterface dialog, int which) {

                            // On the login screen, OK returns to the login form; on other screens
                            // the alert simply closes.
                            if (topActivity instanceof LoginActivity) {

                                LoginActivity loginActivity = (LoginActivity) topActivity;
                                loginActivity.showLoginFragment();
                            }
                        }
                    })
                .setNegativeButton(null, null)
                .show();
        } else if (event.type == "BNRDisconnectedNotification") {

            logger.info("BNRDisconnectedNotification received!");

            // Mark the connection lost and stop all timers before alerting, so no periodic task
            // keeps running.
            connectionManager.isConnected = false;
            // Stop all timers
            stopTimers();

            if (progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }

            // On the login screen, a loss counts as a bootstrap failure and returns to the form.
            // Elsewhere the user may reconnect with the saved account type.
            if (topActivity instanceof LoginActivity) {

                new AlertDialog.Builder(topActivity)
                    .setTitle("Bootstrap Failure")
                    .setMessage(event.data == null ? "Network connection is lost!" : event.data.toString())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
     
                            public void onClick(DialogInterface dialog, int which) {

                                LoginActivity loginActivity = (LoginActivity) topActivity;
                                loginActivity.showLoginFragment();
                            }
                        })
                    .setNegativeButton(null, null)
                    .show();
            } else {

                new AlertDialog.Builder(topActivity)
                    .setTitle("Network Error")
                    .setMessage(event.data == null ? "Network connection is lost!" : event.data.toString())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Reconnect", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                connectionManager.reconnect(false, UserPreferenceManager.getInstance(null).getAccountType());
                            }
                        })
                    .setNegativeButton("Cancel", null)
                    .show();
            }
        } else if (event.type == "BNRConnectedNotification") {

            connectionManager.isConnected = true;
            // Clear any earlier disconnect reason before the version check starts.
            ConnectionManager.ClientHandler.errorMessage = null;

            connectionManager.checkVersion();

            if (progressDialog != null) {

                // The dialog stays open through the sequence, and only its text changes as each
                // step completes.
                progressDialog.setMessage("Signing in ...");
            }
        } else if (event.type == "BNRVersionCheckNotification") {

            // Result "0" means an upgrade is required and "2" means a malformed response; both
            // stop the sequence and disconnect. Any other code proceeds to login with the model's
            // username and password.
            CheckVersionRespond respond = (CheckVersionRespond) event.data;
            if (respond.resultCode.equals("0")) {

                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }

                new AlertDialog.Builder(topActivity)
                    .setTitle("Upgrade Required")
                    .setMessage(respond.resultDescription)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                    .setNegativeButton(null, null)
                    .show();

                // Set the disconnect reason before disconnecting; the login-failure and
                // duplicate-login branches follow the same order.
                ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
                connectionManager.disconnect();
            } else if (respond.resultCode.equals("2")) {

                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }

                new AlertDialog.Builder(topActivity)
                    .setTitle("Invalid Respond")
                    .setMessage("The response format is invalid!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                    .setNegativeButton(null, null)
                    .show();

                ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
                connectionManager.disconnect();
            } else {

                connectionManager.loginWithUsernameAndPassword(model.username, model.password);
            }
        } else if (event.type == "BNRLoginNotification") {

            LoginRespond respond = (LoginRespond) event.data;
            // "1" is success. The credentials are saved and auto-login is enabled before the
            // subscription check.
            if (respond.resultCode.equals("1")) {

                UserPreferenceManager.getInstance(null).setUsername(model.username);
                UserPreferenceManager.getInstance(null).setPassword(model.password);
                UserPreferenceManager.getInstance(null).setSavePassword(true);
                UserPreferenceManager.getInstance(null).setAutoLogin(true);

                // The account type is stored lowercased, for example "Mobile Gold" becomes "mobile
                // gold". Both reconnect calls read it back.
                UserPreferenceManager.getInstance(null).setAccountType(respond.serviceType.toLowerCase());
                logger.info("AccountType={} saved.", respond.serviceType.toLowerCase());
                // This check uses the original serviceType text. The alert does not stop the
                // sequence: timers and dictionary loading still go ahead below.
                if (respond.serviceType.equals("mobile silver")) {

                    new AlertDialog.Builder(topActivity)
                        .setTitle("Subscription Required")
                        .setMessage("Free user account is not supported any more! Please buy the Gold or Platinum subscription to sign in.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    if (topActivity instanceof LoginActivity) {

                                        LoginActivity loginActivity = (LoginActivity) topActivity;
                                        loginActivity.showLoginFragment();
                                    }
                                }
                            })
                        .setNegativeButton(null, null)
                        .show();
                }

                // Start all timers
                startTimers();
                // Fresh timers must exist here, because the model-built step later schedules the
                // game check on gameCheckingTimer.
                connectionManager.resetCounters();
                connectionManager.loadDictionary();

                if (progressDialog != null) {

                    progressDialog.setMessage("Loading dictionary ...");
                }
            } else {

                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }

                new AlertDialog.Builder(topActivity)
                    .setTitle("Login Failure")
                    .setMessage(respond.description)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                if (topActivity instanceof LoginActivity) {

                                    LoginActivity loginActivity = (LoginActivity) topActivity;
                                    loginActivity.showLoginFragment();
                                }
                            }
                        })
                    .setNegativeButton(null, null)
                    .show();

                ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
                connectionManager.disconnect();
            }
        } else if (event.type == "BNRDictionaryNotification") {

            // "unknown" means no league choice has been saved. The settings screen is opened
            // instead, and when it closes it posts BNRLoadSettingNotification, which resumes the
            // sequence at the schedule step.
            if (UserPreferenceManager.getInstance(null).getLoadLeagues().equals("unknown")) {

                logger.info("Loading leagues=unknow, showing LoadSettingActivity.");
                // Show LoadSettingActivity if it is not set
                Intent intent = new Intent(topActivity, LoadSettingActivity.class);
                // Must be set before the activity starts, since its onDestroy reads the flag to
                // decide whether to post.
                LoadSettingActivity.startBySetting = false;
                topActivity.startActivity(intent);
            } else {
    
                connectionManager.loadSchedule();

                if (progressDialog != null) {

                    progressDialog.setMessage("Loading schedule ...");
                }
            }
        } else if (event.type == "BNRLoadSettingNotification") {

            connectionManager.loadSchedule();

            if (progressDialog != null) {

                progressDialog.setMessage("Loading schedule ...");
            }
        } else if (event.type == "BNRScheduleNotification") {

            connectionManager.loadOdds();

            if (progressDialog != null) {

                progressDialog.setMessage("Loading odds ...");
            }
        } else if (event.type == "BNRModelBuiltNotification") {

            if (progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }

            // Only a sign-in from the login screen navigates to MainActivity; when the model is
            // rebuilt on another screen, that screen stays.
            if (topActivity instanceof LoginActivity) {

                Intent intent = new Intent(topActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                UserPreferenceManager userPreferenceManager = UserPreferenceManager.getInstance(topActivity.getBaseContext());
                // Picks the first sport from the saved startup view before the intent is started;
                // for example, "Hockey" becomes "4".
                MainActivity.sport = getSportsByViewName(userPreferenceManager.getStartupView());

                topActivity.startActivity(intent);
            }
            
            // Cancel the task from an earlier build, so repeated builds do not stack several
            // checkers on the timer.
            if (gameCheckingTask != null) {
            
                gameCheckingTask.cancel();
                gameCheckingTask = null;
            }

            // Schedule a timer that checks game start
            gameCheckingTask = new TimerTask() {

                public void run() {

                    Date now = new Date();
                    // This runs on the timer thread, not the UI thread, and walks the shared event
                    // map once per second.
                    for (Event event : model.eventMap.values()) {

                        event.checkGameStartByTime(now);
                    }
                }
            };
            // The first run comes after 1000 ms and then every 1000 ms. At fixed rate, runs that
            // were delayed are made up in quick succession.
            gameCheckingTimer.scheduleAtFixedRate(gameCheckingTask, 1000, 1000);
        } else if (event.type == "BNRDuplicateLoginNotification") {

            logger.info("BNRDuplicateLoginNotification received!");

            // Disconnect and stop the timers before alerting. Confirming clears the saved password
            // and turns off auto-login, so the next sign-in needs the password again.
            ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
            connectionManager.disconnect();

            stopTimers();

            new AlertDialog.Builder(topActivity)
                .setTitle("Disconnected")
                .setMessage("You have been disconnected. Your account has signed on another device.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            UserPreferenceManager.getInstance(topActivity).setPassword("");
                            UserPreferenceManager.getInstance(topActivity).setAutoLogin(false);

                            Intent intent = new Intent(topActivity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            topActivity.startActivity(intent);
                        }
                    })
                .setNegativeButton(null, null)
                .show();
        } else if (event.type == "BNRScheduleReloadNotification") {

            logger.info("BNRScheduleReloadNotification received!");
            // Reconnects with the saved account type, passing true where the Reconnect button
            // passes false.
            connectionManager.reconnect(true, UserPreferenceManager.getInstance(null).getAccountType());
        }
    }

    /**
     * Maps a startup view label to a sport id or view key. Labels are matched exactly, so anything
     * unmatched, such as "Tennis " with a trailing space, falls back to TODAY; a null label
     * throws.
     */
    private String getSportsByViewName(String view) {

        return view.equals("Today")     ? GlobalConst.TODAY :
               view.equals("Football")  ? GlobalConst.FOOTBALL : 
               view.equals("Basketball")? GlobalConst.BASKETBALL :
               view.equals("Baseball")  ? GlobalConst.BASEBALL :
               view.equals("Hockey")    ? GlobalConst.HOCKEY :
               view.equals("Soccer")    ? GlobalConst.SOCCER : 
               view.equals("Fighting")  ? GlobalConst.FIGHTING :
               view.equals("Golf")      ? GlobalConst.GOLF :
               view.equals("Tennis")    ? GlobalConst.TENNIS :
               view.equals("Auto")      ? GlobalConst.AUTO :
               view.equals("Futures")   ? GlobalConst.FUTURES :
               view.equals("All Sports")? GlobalConst.ALL_SPORTS :
               view.equals("Favorite")  ? GlobalConst.FAVORITE : GlobalConst.TODAY;
    }
}
