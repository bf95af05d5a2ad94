package galvano.app.extract;

/**
 * 自定义属性的 styleable id 数组
 */
public final class AttrIds {

    /**
     * Styleable values are read by position, so keep these two entries in their current order.
     */
    public static final int[] ids = new int[] { 2130903115, 2130903124 };
}
