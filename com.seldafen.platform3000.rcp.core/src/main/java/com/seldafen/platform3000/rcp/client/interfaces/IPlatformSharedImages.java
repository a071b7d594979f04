/*
 * Shared constants naming image resources by relative path under images/, so UI code can refer to
 * one constant instead of repeating file names. Fields of an interface are implicitly public,
 * static and final, so the static final modifiers add nothing, and any class can read them as
 * IPlatformSharedImages.NAME or inherit them by implementing the interface. The first block holds
 * ICO_ names; the second, from A3K_LOGO_TITLE on, holds names mostly ending in _TITLE plus
 * placeholders and a background. Several constants point to the same file, so changing one path
 * does not change its aliases.
 */
package com.seldafen.platform3000.rcp.client.interfaces;

public interface IPlatformSharedImages {
	
	/**
	 * Each value is only a path string; nothing here checks that the file exists, so a renamed
	 * image file shows up only when some loader fails to find it.
	 */
	static final String ICO_ACCEPT = "images/accept.png";
	static final String ICO_ADD = "images/add.png";
	static final String ICO_ADD_BLUE = "images/add_blue.png";
	static final String ICO_ADD_ORANGE = "images/add_orange.png";
	static final String ICO_ADD_RED = "images/add_red.png";
	static final String ICO_AGENCJA3000 = "images/agencja3000.png";
	static final String ICO_ALLOW = "images/allow.png";
	/**
	 * Shares images/array_top.png with ICO_TASK_OUT, and ICO_ARCHIVE_TO below shares
	 * images/array_bottom.png with ICO_TASK_IN.
	 */
	static final String ICO_ARCHIVE_FROM = "images/array_top.png";
	static final String ICO_ARCHIVE_TO = "images/array_bottom.png";
	static final String ICO_BROWSER = "images/browser.png";
	static final String ICO_CALENDAR = "images/calendar.png";
	static final String ICO_CANCEL = "images/cancel.png";
	/**
	 * These file names do not follow the constant names (select_all, select_none, select_columns),
	 * so search by path, not by constant name, when replacing these images.
	 */
	static final String ICO_CHECK_ALL = "images/select_all.png";
	static final String ICO_CHECK_NONE = "images/select_none.png";
	static final String ICO_COLUMN_SELECT = "images/select_columns.png";
	static final String ICO_DB = "images/db.png";
	static final String ICO_DB_GO = "images/db_go.png";
	/**
	 * images/delete.png also serves ICO_DOCUMENT_DELETE and ICO_PHOTO_DELETE; pointing one of them
	 * at a new file leaves the other two on the old one.
	 */
	static final String ICO_DELETE = "images/delete.png";
	static final String ICO_DISALLOW = "images/disallow.png";
	static final String ICO_DOCUMENT_ADD = "images/documents_add.png";
	static final String ICO_DOCUMENT_DELETE = "images/delete.png";
	static final String ICO_DOCUMENTS = "images/documents.png";
	static final String ICO_EDIT = "images/edit.png";
	/**
	 * The only GIF in the list; every other path ends in .png.
	 */
	static final String ICO_EMPTY = "images/empty.gif";
	static final String ICO_ERROR = "images/error.png";
	
	static final String ICO_EVENT_ADD = "images/event_add.png";
	static final String ICO_EXPORT_EXCEL = "images/excel.png";
	static final String ICO_FOLDER_DATABASE = "images/folder_database.png";
	static final String ICO_HISTORY = "images/history.png";
	static final String ICO_HOUSE = "images/house.png";
	static final String ICO_HOUSE_ADD = "images/house_add.png";
	static final String ICO_HOUSE_EDIT = "images/house_edit.png";
	static final String ICO_HTML = "images/html.png";
	static final String ICO_OFERTYNET = "images/ofertynet.png";
	static final String ICO_PDF = "images/pdf.png";
	/**
	 * Same path as ICO_PHOTOS below.
	 */
	static final String ICO_PHOTO = "images/photos.png";
	static final String ICO_PHOTO_ADD = "images/photos_add.png";
	static final String ICO_PHOTO_DELETE = "images/delete.png";
	static final String ICO_PHOTOS = "images/photos.png";
	static final String ICO_PREVIEW = "images/preview.png";
	/**
	 * The reload icon is stored as refresh.png, not under the constant's name.
	 */
	static final String ICO_RELOAD = "images/refresh.png";
	static final String ICO_REQUEST = "images/request.png";
	static final String ICO_REQUEST_ADD = "images/request_add.png";
	static final String ICO_REQUEST_EDIT = "images/request_edit.png";
	static final String ICO_ROTATE_CCW = "images/rotate_ccw.png";
	static final String ICO_ROTATE_CW = "images/rotate_cw.png";
	static final String ICO_RUN = "images/run.png";
	static final String ICO_SAVE = "images/save.png";
	static final String ICO_SAVE_ALL = "images/save_all.png";
	/**
	 * ICO_ZOOM below reuses this same search.png path.
	 */
	static final String ICO_SEARCH = "images/search.png";
	static final String ICO_TASK = "images/task.png";
	static final String ICO_TASK_ADD = "images/task_add.png";
	static final String ICO_TASK_IN = "images/array_bottom.png";
	static final String ICO_TASK_OUT = "images/array_top.png";
	static final String ICO_UPDATE = "images/update.png";
	/**
	 * All three user icons load customer*.png files.
	 */
	static final String ICO_USER = "images/customer.png";
	static final String ICO_USER_ADD = "images/customer_add.png";
	static final String ICO_USER_EDIT = "images/customer_edit.png";
	static final String ICO_WARNING = "images/warning.png";
	static final String ICO_YOUTUBE = "images/youtube.png";
	static final String ICO_ZIP = "images/zip.png";
	static final String ICO_ZOOM = "images/search.png";
	static final String ICO_ZOOM_IN = "images/zoom_in.png";
	static final String ICO_ZOOM_OUT = "images/zoom_out.png";
	
	/**
	 * The second block starts here; these constants carry no ICO_ prefix.
	 */
	static final String A3K_LOGO_TITLE = "images/a3k_logo_title.png";
	static final String ACTIVITY_ALARM = "images/activity_alarm.png";
	static final String ACTIVITY_CAN = "images/activity_can.png";
	static final String ACTIVITY_LIMIT = "images/activity_limit.png";
	static final String ARCHIVE_TITLE = "images/archive_title.png";
	static final String CALC_TITLE = "images/calc_title.png";
	static final String EDIT_TITLE = "images/edit_title.png";
	static final String EMAIL_TITLE = "images/email_title.png";
	static final String EXPORT_TITLE = "images/export_title.png";
	static final String HISTORY_TITLE = "images/history_title.png";
	static final String IMPORT_TITLE = "images/import_title.png";
	static final String LIST_TITLE = "images/list_title.png";
	static final String LOCATION_TITLE = "images/location_title.png";
	static final String LOCK_TITLE = "images/lock_title.png";
	static final String NEW_CUSTOMER_TITLE = "images/new_customer_title.png";
	static final String NEW_EVENT_TITLE = "images/new_event_title.png";
	static final String NEW_PROPERTY_TITLE = "images/new_property_title.png";
	static final String NEW_REQUEST_TITLE = "images/new_request_title.png";
	static final String NEW_TASK_TITLE = "images/new_task_title.png";
	/**
	 * NO_LOGO and NO_PHOTO are separate files from the ICO_EMPTY placeholder.
	 */
	static final String NO_LOGO = "images/nologo.png";
	static final String NO_PHOTO = "images/nophoto.png";
	static final String PRINT_TITLE = "images/print_title.png";
	static final String SEARCH_TITLE = "images/search_title.png";
	static final String SEARCH_PROPERTY_TITLE = "images/search_property_title.png";	
	static final String TYPE_SELECTION_TITLE = "images/type_selection_title.png";
	static final String VIEW_BG = "images/view_bg.png";
}
