/*
 * Launch screen that shows the app list fragment, starts CacheClearService and sends the back key
 * to fragments first. Back presses go to each attached fragment that implements BackHandler in
 * turn. The first one that reports the press as handled stops the default action, which otherwise
 * runs.
 */
package galvano.app.extract;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import galvano.app.extract.transaction.CacheClearService;
import galvano.app.extract.ui.applist.AppListFragment;
import galvano.app.extract.ui.back.BackHandler;

/**
 * 启动界面：显示应用列表
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After re-creation the fragment manager
        // restores the list fragment itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppListFragment())
                    .commit();
        }
        CacheClearService.Companion.start(this);
    }

    @Override
    public void onBackPressed() {
        // 返回事件先交给 BackHandler 处理
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackHandler && ((BackHandler) fragment).handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
