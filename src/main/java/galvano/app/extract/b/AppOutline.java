/*
 * Holds one installed app's icon, label, package, version, apk path and system flag, all set once
 * in the constructor, which rejects any null reference argument. The apk size is not read at
 * construction: a lazy holder reads the length of the file at sourceDir on the first getSize call
 * and keeps that value for later calls. Equality and hash use only the package name, so two
 * outlines of one package with different versions or labels are equal. The static block records
 * Kotlin reflection metadata for the delegated size property.
 */
package galvano.app.extract.b;

import android.graphics.drawable.Drawable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.File;

/**
 * 应用主要信息类<br>
 * 包含了应用的图标、名字、包名、版本号、apk包安装路径、是否是系统应用 信息<br>
 */
public final class AppOutline {

    /** 委托属性 size 的元数据 */
    static final KProperty[] delegatedProperties;

    static {
        // The single entry describes the property named "size", whose JVM getter signature
        // "getSize()J" returns a long.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl sizeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppOutline.class), "size", "getSize()J");
        Reflection.property1(sizeProperty);
        properties[0] = sizeProperty;
        delegatedProperties = properties;
    }

    /**
     * This is the only field that equals and hashCode read.
     */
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
    private final Lazy sizeLazy;

    /**
     * The constructor fails fast with a Kotlin null-check exception naming the first null
     * reference argument; versionCode and isSystem are primitives and need no check.
     */
    public AppOutline(Drawable icon, String label, String packageName, String versionName, long versionCode, String sourceDir, boolean isSystem) {
        super();
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        Intrinsics.checkParameterIsNotNull(label, "label");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        Intrinsics.checkParameterIsNotNull(versionName, "versionName");
        Intrinsics.checkParameterIsNotNull(sourceDir, "sourceDir");
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.sourceDir = sourceDir;
        this.isSystem = isSystem;
        // The lambda computes the size; it runs only when sizeLazy is first read, not while the
        // constructor runs.
        final class SizeFunction extends Lambda<Long> implements kotlin.jvm.functions.Function0<Long> {

            SizeFunction() {
                super(0);
            }

            /**
             * A missing apk gives 0, so a size of 0 cannot tell an absent file from an empty one.
             */
            private long getFileSize() {
                File file = new File(getSourceDir());
                if (file.exists()) {
                    return file.length();
                }
                return 0;
            }

            @Override
            public Long invoke() {
                return getFileSize();
            }
        }
        // The default Kotlin lazy runs the lambda at most once, even when several threads call
        // getSize.
        this.sizeLazy = LazyKt.lazy(new SizeFunction());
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

    /**
     * The first call reads the file system, and later calls return the cached Long unboxed; a file
     * changed after that first read is not measured again.
     */
    public long getSize() {
        return ((Number) sizeLazy.getValue()).longValue();
    }

    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * Only the package name is compared, so this stays consistent with hashCode below.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AppOutline && Intrinsics.areEqual(((AppOutline) obj).packageName, packageName);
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

    /**
     * Size is left out, so printing an outline never triggers the file read.
     */
    @Override
    public String toString() {
        return "AppOutline(icon=" + icon + ", label=" + label + ", packageName=" + packageName + ", versionName=" + versionName + ", versionCode=" + versionCode + ", sourceDir=" + sourceDir + ", isSystem=" + isSystem + ")";
    }
}
