package com.example.ivbaranov.ma;

public final class R {
    public R() {
    }

    public static final class styleable {
        public static final int[] MaterialLetterIcon = new int[]{2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819};
        public static final int MaterialLetterIcon_mli_border = 0;
        public static final int MaterialLetterIcon_mli_border_color = 1;
        public static final int MaterialLetterIcon_mli_border_size = 2;
        public static final int MaterialLetterIcon_mli_initials = 3;
        public static final int MaterialLetterIcon_mli_initials_number = 4;
        public static final int MaterialLetterIcon_mli_letter = 5;
        public static final int MaterialLetterIcon_mli_letter_color = 6;
        public static final int MaterialLetterIcon_mli_letter_size = 7;
        public static final int MaterialLetterIcon_mli_letters_number = 8;
        public static final int MaterialLetterIcon_mli_round_rect_rx = 9;
        public static final int MaterialLetterIcon_mli_round_rect_ry = 10;
        public static final int MaterialLetterIcon_mli_shape_color = 11;
        public static final int MaterialLetterIcon_mli_shape_type = 12;

        public styleable() {
        }
    }

    public static final class id {
    	public static final int circle = 2131296302;
        public static final int rect = 2131296398;
        public static final int round_rect = 2131296418;
        public static final int triangle = 2131296464;

        public id() {
        }
    }

    public static final class attr {
    	public static final int mli_border = 2130968807;
        public static final int mli_border_color = 2130968808;
        public static final int mli_border_size = 2130968809;
        public static final int mli_initials = 2130968810;
        public static final int mli_initials_number = 2130968811;
        public static final int mli_letter = 2130968812;
        public static final int mli_letter_color = 2130968813;
        public static final int mli_letter_size = 2130968814;
        public static final int mli_letters_number = 2130968815;
        public static final int mli_round_rect_rx = 2130968816;
        public static final int mli_round_rect_ry = 2130968817;
        public static final int mli_shape_color = 2130968818;
        public static final int mli_shape_type = 2130968819;

        public attr() {
        }
    }
}
