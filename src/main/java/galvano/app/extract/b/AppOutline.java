package galvano.app.extract.b;

import android.graphics.drawable.Drawable;

import c.b_2;
import c.c_2;
import c.p.d.j;
import c.p.d.k;
import c.p.d.m;
import c.p.d.o;
import c.r.f;

import java.io.File;

/**
 * 应用主要信息类<br>
 * 包含了应用的图标、名字、包名、版本号、apk包安装路径、是否是系统应用 信息<br>
 */
public final class AppOutline {

    /** 委托属性 size 的元数据 */
    static final f[] delegatedProperties;

    static {
        f[] properties = new f[1];
        m sizeProperty = new m(o.b(AppOutline.class), "size", "getSize()J");
        o.c(sizeProperty);
        properties[0] = sizeProperty;
        delegatedProperties = properties;
    }

    private final String packageName;

    /** 图标 */
    private final Drawable icon;

    /** 显示名 */
    private final String label;

    /** 版本名称 */
    private final String versionName;
    /** 版本号 */
    private final long versionCode;
    /** apk 安装路径 */
    private final String sourceDir;
    /** 是否是系统应用 */
    private final boolean isSystem;

    /** 已安装应用程序文件尺寸(字节) */
    private final b_2 sizeLazy;

    public AppOutline(Drawable icon, String label, String packageName, String versionName, long versionCode, String sourceDir, boolean isSystem) {
        super();
        j.c(icon, "icon");
        j.c(label, "label");
        j.c(packageName, "packageName");
        j.c(versionName, "versionName");
        j.c(sourceDir, "sourceDir");
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.sourceDir = sourceDir;
        this.isSystem = isSystem;
        final class SizeFunction extends k implements c.p.c.a_2<Long> {

            SizeFunction() {
                super(0);
            }

            private long getFileSize() {
                File file = new File(getSourceDir());
                if (file.exists()) {
                    return file.length();
                }
                return 0;
            }

            @Override
            public Long a() {
                return getFileSize();
            }
        }
        this.sizeLazy = c_2.a(new SizeFunction());
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize2() {
        b_2 lazy = sizeLazy;
        f property = delegatedProperties[0];
        return ((Number) lazy.getValue()).longValue();
    }

    public String getSourceDir() {
        return sourceDir;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AppOutline && j.a(((AppOutline) obj).packageName, packageName);
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isSystem() {
        return isSystem;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "AppOutline(icon=" + icon + ", label=" + label + ", packageName=" + packageName + ", versionName=" + versionName + ", versionCode=" + versionCode + ", sourceDir=" + sourceDir + ", isSystem=" + isSystem + ")";
    }
}
