/*
 * Translates picture size codes 0 to 12 to and from text labels that name a frame size. Code
 * lookups go through a SparseArray built when the class loads. Label lookups walk values() and
 * compare whole strings.
 */
package com.calverel.library.enums.ImageCapability;

import android.util.SparseArray;

public enum PicSizeType {

    PIC_SIZE_0(0, "CIF(352*288/352*240)"),
    PIC_SIZE_1(1, "QCIF(176*144/176*120)"),
    /**
     * This label carries two formats, so only the full string "4CIF(704*576/704*480)
     * D1(720*576/720*486)" maps back to 2. "D1(720*576/720*486)" on its own gives -1.
     */
    PIC_SIZE_2(2, "4CIF(704*576/704*480) D1(720*576/720*486)"),
    PIC_SIZE_3(3, "UXGA(1600*1200)"),
    PIC_SIZE_4(4, "SVGA(800*600)"),
    PIC_SIZE_5(5, "HD720P(1280*720)"),
    PIC_SIZE_6(6, "VGA(640*480)"),
    PIC_SIZE_7(7, "XVGA(1280*960)"),
    PIC_SIZE_8(8, "HD900P(1600*900)"),
    PIC_SIZE_9(9, "HD1080P(1920*1080)"),
    PIC_SIZE_10(10, "2560*1920"),
    PIC_SIZE_11(11, "1600*304"),
    PIC_SIZE_12(12, "2048*1536");

    private static SparseArray<PicSizeType> types = new SparseArray<>();

    static {
        final PicSizeType[] coordinateTypes = PicSizeType.values();
        for (final PicSizeType type : coordinateTypes) {
            PicSizeType.types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    PicSizeType(final int type, final String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static PicSizeType getValue(final int type) {
        return PicSizeType.types.get(type);
    }

    public static int getTypeByDescription(final String description) {
        for (PicSizeType streamType : PicSizeType.values()) {
            if (streamType.getDescription().equals(description)) {
                return streamType.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null when the code is not in the table, such as 13. Otherwise it looks the entry up
     * a second time to read its label.
     */
    public static String getDescriptionByType(int type) {
        if (PicSizeType.types.get(type) == null) {
            return null;
        }
        return PicSizeType.types.get(type).getDescription();
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }


}
