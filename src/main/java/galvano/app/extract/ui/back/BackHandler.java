package galvano.app.extract.ui.back;

/**
 * BackHandler 接口定义了对返回事件的处理器
 */
public interface BackHandler {

    /**
     * 处理返回事件
     *
     * @return true 代表已消耗，false 代表未消耗
     */
    boolean handleBackPress();

}
