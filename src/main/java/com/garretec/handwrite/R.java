package com.garretec.handwrite;

/** Application resources */
public final class R {
	/** Not instantiable. */
	private R() {}
	/** Attributes that can be used with a HandWriteView */
	public static final class attr {
		/** Default constructor. */
		private attr() {}
		/** Color to render handwriting with */
		public static final int paintColor=0x7f0301f6;
		/** Maximum paint width */
		public static final int paintMaxWidth=0x7f0301f7;
		/** Minimum paint width */
		public static final int paintMinWidth=0x7f0301f8;
	}
	/** String definitions. */
	public static final class string {
		/** Default constructor. */
		private string() {}
		/** Application name */
		public static final int app_name=0x7f0d002e;
	}
	/** Custom attributes */
	public static final class styleable {
		/** Default constructor. */
		private styleable() {}
		/** Attributes that can be used with a HandWriteView
		 * @see #HandWriteView_paintColor
		 * @see #HandWriteView_paintMaxWidth
		 * @see #HandWriteView_paintMinWidth
		 */
		public static final int[] HandWriteView = {
			0x7f0301f6, 0x7f0301f7, 0x7f0301f8
		};
		/**
		  * Color to render handwriting with
		  * @attr name com.garretec.handwrite:paintColor
		  */
		public static final int HandWriteView_paintColor = 0;
		/**
		  * Maximum paint width
		  * @attr name com.garretec.handwrite:paintMaxWidth
		  */
		public static final int HandWriteView_paintMaxWidth = 1;
		/**
		  * Minimum paint width
		  * @attr name com.garretec.handwrite:paintMinWidth
		  */
		public static final int HandWriteView_paintMinWidth = 2;
	};
};
