/*
 * Starts the app under Robolectric from a plain main(). It resolves the configuration of
 * LaunchedApp.run() the way a test runner would for one test method, builds the manifest from the
 * build system's test_config.properties, and creates an instrumented sandbox with that SDK and
 * those modes. It then installs the shadow map and class handler and runs LaunchedApp on the
 * sandbox's main thread between application set-up and tear-down. The steps depend on each other
 * in order: configuration gives the SDK and modes, the sandbox needs the instrumentation settings,
 * and the shadow map and class handler must be installed before any sandboxed class runs.
 */
package com.webvideo.cutter.devtools;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Properties;

import org.robolectric.android.AndroidSdkShadowMatcher;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassHandler;
import org.robolectric.internal.bytecode.ClassHandlerBuilder;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowMap;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.plugins.SdkCollection;
import org.robolectric.util.inject.Injector;

/**
 * Starts the app under Robolectric from a plain main() - no JUnit involved: the way this machine
 * can start it. It does by hand what RobolectricTestRunner does for one test method
 * (uses Robolectric internals: org.robolectric.internal.*, may change between versions).
 *
 * <pre>mvn -q test-compile exec:exec@launch</pre>
 */
public final class RobolectricLauncher {

    public static void main(String[] args) throws Exception {
        // The injector supplies Robolectric's plugin implementations; binding the system
        // properties lets -D options reach the configuration plugins.
        Injector injector = new Injector.Builder(RobolectricLauncher.class.getClassLoader())
                .bind(Properties.class, System.getProperties())
                .build();

        // @Config/@GraphicsMode/... of LaunchedApp + robolectric.properties (sdk=35), like a test method
        Method entry = LaunchedApp.class.getMethod("run");
        // Annotations on LaunchedApp and on its run method are merged with robolectric.properties,
        // as they would be for a test method.
        Configuration configuration =
                injector.getInstance(ConfigurationStrategy.class).getConfig(LaunchedApp.class, entry);
        Config config = configuration.get(Config.class);
        // Only the first SDK listed in the configuration is used; an empty list would throw here.
        Sdk sdk = injector.getInstance(SdkCollection.class).getSdk(config.sdk()[0]);

        // the same com/android/tools/test_config.properties the tests use
        Properties buildSystem = new Properties();
        // The resource must be on the classpath; if it is missing, the stream is null and load()
        // fails.
        try (InputStream in = RobolectricLauncher.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            buildSystem.load(in);
        }
        // The manifest, res, assets and package name are located from the build-system properties
        // together with the @Config values.
        ManifestIdentifier id = new DefaultManifestFactory(buildSystem).identify(config);
        // No library manifests are passed, so only the app's own manifest and resources are used.
        AndroidManifest manifest = new AndroidManifest(id.getManifestFile(), id.getResDir(),
                id.getAssetDir(), Collections.emptyList(), id.getPackageName(), id.getApkFile());

        Interceptors interceptors = new Interceptors(AndroidInterceptors.all());
        ShadowProviders shadowProviders = injector.getInstance(ShadowProviders.class);
        InstrumentationConfiguration.Builder instrumentation = new InstrumentationConfiguration.Builder();
        AndroidConfigurer androidConfigurer = new AndroidConfigurer(shadowProviders);
        // Android's standard instrumentation rules and interceptors come first; the
        // @Config-specific settings are then applied on top of them.
        androidConfigurer.configure(instrumentation, interceptors);
        androidConfigurer.withConfig(instrumentation, config);
        // The launcher is kept out of the sandbox class loader, so the sandbox neither loads nor
        // instruments a second copy of it.
        instrumentation.doNotAcquireClass(RobolectricLauncher.class);

        // The sandbox is chosen by the instrumentation rules, the SDK and the four modes taken
        // from the configuration.
        AndroidSandbox sandbox = injector.getInstance(SandboxManager.class).getAndroidSandbox(
                instrumentation.build(), sdk,
                configuration.get(ResourcesMode.Mode.class),
                configuration.get(LooperMode.Mode.class),
                configuration.get(SQLiteMode.Mode.class),
                configuration.get(GraphicsMode.Mode.class));

        // Robolectric's base shadows plus any shadows listed in @Config.
        ShadowMap shadowMap = shadowProviders.getBaseShadowMap().newBuilder()
                .addShadowClasses(config.shadows()).build();
        sandbox.replaceShadowMap(shadowMap);
        ClassHandler classHandler = injector.getInstance(ClassHandlerBuilder.class).build(
                shadowMap, new AndroidSdkShadowMatcher(sdk.getApiLevel()), interceptors,
                Collections.emptyList());
        // Both the shadow map and the class handler must be in place before the sandbox runs any
        // code.
        sandbox.configure(classHandler, interceptors);

        // The lambda runs on the sandbox's main thread, and its return value becomes the exit
        // code.
        int exit = sandbox.runOnMainThread(() -> {
            // Class lookups that go through the context class loader then resolve to the
            // instrumented classes.
            Thread.currentThread().setContextClassLoader(sandbox.getRobolectricClassLoader());
            // Creates the Application and environment that the manifest and configuration
            // describe; "launcher" is the name the environment is given.
            sandbox.getTestEnvironment().setUpApplicationState("launcher", configuration, manifest);
            try {
                // LaunchedApp is loaded through the sandbox class loader. The cast works because
                // Runnable is a java.lang type that both loaders share.
                Runnable app = (Runnable) sandbox.bootstrappedClass(LaunchedApp.class)
                        .getConstructor().newInstance();
                app.run();
                return 0;
            } finally {
                // The application is torn down even when run() throws.
                sandbox.getTestEnvironment().tearDownApplication();
            }
        });
        // When run() returns normally, the exit code is 0; System.exit also ends the JVM while
        // other threads are still alive.
        System.exit(exit);
    }

    /**
     * Only static use; no instances are made.
     */
    private RobolectricLauncher() {}
}
