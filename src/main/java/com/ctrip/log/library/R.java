package com.ctrip.log.library;

public final class R {
    private R(){

    }
    public static final class layout {
        public static final int activity_logcontroller= 2131492914;
        public static final int item = 2131493383;

        private layout() {
        }
    }
    public static final class id {
        public static final int checkbox = 2131296638;
        public static final int text = 2131298681;
        public static final int addtag;
        public static final int content;
        public static final int tag;
        public static final int unchecked_all;

        private id() {
        }

        static {
            addtag = 2131296340;
            content = 2131296842;
            tag = 2131298656;
            unchecked_all = 2131298863;
        }
    }

    public static final class drawable {
        public static final int bg_box = 2131230856;

        private drawable() {
        }
    }
}
