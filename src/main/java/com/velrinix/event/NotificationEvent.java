/*
 * Describes a notification by a type string plus an optional sender and payload, and lists the
 * known type names as string constants.
 */
package com.velrinix.event;

public class NotificationEvent {
	/**
	 * Expected to hold one of the constants below; receivers can compare it with equals, since
	 * each constant's value is identical to its own name.
	 */
	public String type;
	/**
	 * The constructor leaves this null; the code that posts the notification assigns it when
	 * receivers need to know the source.
	 */
	public Object sender;
	/**
	 * Untyped payload that is also left null by the constructor, so a receiver must cast it to
	 * whatever type the posting side stored for this notification type.
	 */
	public Object data;

	/**
	 * Sets only the type; a notification that carries no sender or data can be posted straight
	 * after construction.
	 */
	public NotificationEvent(String aType){
		type = aType;

	}

	/**
	 * Each constant's value repeats its name exactly, so a type string in a log reads the same as
	 * the constant that produced it.
	 */
	public static final String BNRConnectedNotification             = "BNRConnectedNotification";
	public static final String BNRDuplicateLoginNotification        = "BNRDuplicateLoginNotification";
	public static final String BNRLoginNotification                 = "BNRLoginNotification";
	public static final String BNRLoadSettingNotification           = "BNRLoadSettingNotification";
	public static final String BNRScheduleNotification              = "BNRScheduleNotification";
	public static final String BNRScheduleReloadNotification        = "BNRScheduleReloadNotification";
	public static final String BNRModelBuiltNotification            = "BNRModelBuiltNotification";
	public static final String BNRModelBuiltFailNotification        = "BNRModelBuiltFailNotification";
	public static final String BNRConnectFailedNotification         = "BNRConnectFailedNotification";
	public static final String BNRDisconnectedNotification          = "BNRDisconnectedNotification";
	public static final String BNRLineChangeNotification            = "BNRLineChangeNotification";
	public static final String BNRMatchupScoreNotification          = "BNRMatchupScoreNotification";
	public static final String BNRBoxscoreNotification              = "BNRBoxscoreNotification";
	public static final String BNRCombinedLineNotification          = "BNRCombinedLineNotification";
	public static final String BNRInternalMessageNotification       = "BNRInternalMessageNotification";
	public static final String BNRRowHighlightNotification          = "BNRRowHighlightNotification";
	public static final String BNRColumnHighlightNotification       = "BNRColumnHighlightNotification";
	public static final String BNREventStateChangeNotification      = "BNREventStateChangeNotification";
	public static final String BNRTakeDownNotification              = "BNRTakeDownNotification";
	public static final String BNRDictionaryNotification            = "BNRDictionaryNotification";
	public static final String BNRFixedColumnChangeNotification     = "BNRFixedColumnChangeNotification";
	public static final String BNRVersionCheckNotification          = "BNRVersionCheckNotification";
	public static final String BNRHalftimeEndByCountDownNotification          = "BNRHalftimeEndByCountDownNotification";
	
	public static final String BNRUrgentNotification              = "BNRUrgentNotification";
	public static final String BNRRemoveFavoriteNotification              = "BNRRemoveFavoriteNotification";
}
