/*
 * Registers the app's business native modules with the CRN React Native runtime so that JavaScript
 * can reach them as TurboModules. A single static entry point first adds two business plugins to
 * the plugin manager. It then hands CRNProvider one anonymous CRNTurboModule adapter per native
 * module. Each adapter supplies a factory that builds the module from a ReactApplicationContext,
 * the module's ReactModuleInfo, and the name JavaScript uses. Nineteen modules are registered
 * unconditionally, and one more only when no module of its name is registered yet. The routine
 * keeps no state of its own; what it adds lives in CRNPluginManager and CRNProvider.
 */
package ctrip.common.crn;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;

import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTurboModule;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.business.plugin.crn.CRNFilePlugin;
import ctrip.business.plugin.crn.CRNVideoPlayerPlugin;
import ctrip.business.cityselectorv2.crn.NativeCitySelectorV2Module;
import ctrip.business.crn.NativeCitySelectorModule;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.business.plugin.crn.module.NativeInputPannelModule;
import ctrip.business.plugin.crn.module.NativePhotoBrowserModule;
import ctrip.business.plugin.crn.module.NativePhotoModule;
import ctrip.business.plugin.crn.module.NativeVideoPlayerModule;
import ctrip.common.crn.model.NativeAddressBookModule;
import ctrip.common.crn.model.NativeAlertDialogModule;
import ctrip.common.crn.model.NativeBusinessModule;
import ctrip.common.crn.model.NativeCountryCodeModule;
import ctrip.common.crn.model.NativeHotelShareMemModule;
import ctrip.common.crn.model.NativeImagePickerModule;
import ctrip.common.crn.model.NativeLocateModule;
import ctrip.common.crn.model.NativeLocationGuideModule;
import ctrip.common.crn.model.NativePermissionModule;
import ctrip.common.crn.model.NativeServerPushModule;
import ctrip.common.crn.model.NativeShareModule;
import ctrip.common.crn.model.NativeURLModule;
import ctrip.common.crn.model.NativeUserModule;

import java.util.Arrays;

/**
 * Has no fields and is never instantiated here; it only carries the static registration routine.
 */
public class CRNTurboModuleInit {
    /**
     * Registration is its only effect and it returns nothing, so a caller cannot tell which
     * modules were added. The native modules themselves are not built here; they are built later,
     * whenever a registered adapter's getModule is called with a context. Apart from
     * HotelShareMem, nothing checks for a prior registration, so what a second call does depends
     * on how CRNProvider treats a repeated name.
     */
    public static void registerCRNBusinessTurboModule(){
        // The business plugins the core plugin list leaves out.
        CRNPluginManager.get().registFunctions(Arrays.<CRNPlugin>asList(new CRNFilePlugin(), new CRNVideoPlayerPlugin()));
        // Every adapter below has the same three parts: a factory, a module info record and a
        // name. The string returned by getName and the first argument of ReactModuleInfo are
        // identical in each adapter, so a change to one has to be made to the other as well.
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                // Builds a fresh module around whatever context is passed, on each call. The
                // adapter keeps no reference to the result, so any reuse of the instance is up to
                // the caller.
                return new NativeAddressBookModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                // Arguments follow React Native's ReactModuleInfo order: name, class name,
                // canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule,
                // isTurboModule. All flags are false except the last, so this is a TurboModule
                // that is not eagerly initialised and may not replace a module already holding its
                // name. Every unconditional adapter here uses this same flag set.
                return new ReactModuleInfo("AddressBook", "NativeAddressBookModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                // This is the lookup key JavaScript uses. It is also the kind of string
                // CRNProvider.hasRegisterCRNTurboModule is checked against, as the HotelShareMem
                // block does further down.
                return "AddressBook";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeAlertDialogModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("AlertDialog", "NativeAlertDialogModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "AlertDialog";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeBusinessModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("Business", "NativeBusinessModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Business";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeCountryCodeModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("CountryCode", "NativeCountryCodeModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "CountryCode";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeLocateModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                // The JavaScript name is Location while the class is NativeLocateModule, so the
                // lookup name cannot be derived from the class name. Trace calls by the string.
                return new ReactModuleInfo("Location", "NativeLocateModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Location";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativePermissionModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("Permission", "NativePermissionModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Permission";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeServerPushModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("ServerPush", "NativeServerPushModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "ServerPush";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeShareModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("Share", "NativeShareModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Share";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeURLModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("URL", "NativeURLModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "URL";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeUserModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("User", "NativeUserModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "User";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeCalendarModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("Calendar", "NativeCalendarModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Calendar";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeImagePickerModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("ImagePicker", "NativeImagePickerModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "ImagePicker";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativePhotoBrowserModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("PhotoBrowser", "NativePhotoBrowserModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "PhotoBrowser";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativePhotoModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                // Photo and PhotoBrowser are separate names with separate classes from the same
                // package; a lookup for one never yields the other.
                return new ReactModuleInfo("Photo", "NativePhotoModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "Photo";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeVideoPlayerModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("VideoPlayer", "NativeVideoPlayerModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "VideoPlayer";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeInputPannelModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                // InputPannel is the exact registered spelling, and JavaScript has to request it
                // with the same characters.
                return new ReactModuleInfo("InputPannel", "NativeInputPannelModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "InputPannel";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeLocationGuideModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("LocationGuide", "NativeLocationGuideModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "LocationGuide";
            }
        });

        // CitySelector and CitySelectorV2 are registered side by side under different names, each
        // backed by a class from a different package. Removing or replacing one leaves the other
        // available.
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeCitySelectorModule(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("CitySelector", "NativeCitySelectorModule", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "CitySelector";
            }
        });
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeCitySelectorV2Module(reactContext);
            }

            @Override
            public ReactModuleInfo getReactModuleInfo() {
                return new ReactModuleInfo("CitySelectorV2", "NativeCitySelectorV2Module", false, false, false, false, true);
            }

            @Override
            public String getName() {
                return "CitySelectorV2";
            }
        });

        // The only guarded registration: it is skipped when CRNProvider already knows a module
        // named HotelShareMem, so an earlier registration is kept instead of being registered
        // again.
        if (!CRNProvider.hasRegisterCRNTurboModule("HotelShareMem")) {
            CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
                @Override
                public NativeModule getModule(ReactApplicationContext reactContext) {
                    return new NativeHotelShareMemModule(reactContext);
                }

                @Override
                public ReactModuleInfo getReactModuleInfo() {
                    // Differs from every other adapter in its third argument:
                    // canOverrideExistingModule is true, which lets this module take a name
                    // already used by another module.
                    return new ReactModuleInfo("HotelShareMem", "NativeHotelShareMemModule", true, false, false, false, true);
                }

                @Override
                public String getName() {
                    return "HotelShareMem";
                }
            });
        }

    }
}
