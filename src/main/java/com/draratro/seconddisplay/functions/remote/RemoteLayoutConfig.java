/*
 * Maps a DeviceRecord to an Android layout resource id for four remote screens: free pad, simple
 * remote, full remote and text input. Each public method classifies the device's remote type
 * through DeviceConfig predicates checked in a fixed order, and the first match wins. It then uses
 * the sub remote type in one of two ways. It either picks a language variant through the private
 * suffix helpers, which return a Model, or builds a resource name that getIdentifier resolves at
 * runtime, falling back to a bundled layout when the lookup gives 0. All methods are static and
 * keep no state, and 0 is returned when no predicate matches.
 */
package com.draratro.seconddisplay.functions.remote;

import android.content.Context;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;

public class RemoteLayoutConfig {

    /**
     * Suffix appended to the full remote name for any STR zone other than exactly "Main Zone",
     * including a null zone.
     */
    private static final String STR_ZONE2 = "_zone2";
    private static final String STR_MAINZONE = "_zone1";
    /**
     * Used when a core TV sub type is null or its generation is neither "1.0" nor "1.1". It names
     * the same layout as the final fallback.
     */
    private static final String DEFAULT_CORETV_LAYOUT = "remote_fy11dtv_ucm";
    private static final String DEFAULT_VAIOTV_LAYOUT = "remote_fy12_vaio_wotuner_ucm";
    private static final String FY12_VAIOTV_WITHOUT_TUNER_HEADER = "remote_fy12_vaio_wotuner";
    private static final String FY12_VAIOTV_WITH_TUNER_HEADER = "remote_fy12_vaio_wtuner";
    /**
     * Substring of the normalised VAIO model name that is replaced by the tuner header.
     */
    private static final String REPLACE_CORETV_HEADER = "dtv";
    private static final String REMOTE_HEADER = "remote_";
    private static final String FY11_CORETV_HEADER = "remote_fy11";
    private static final String FY12_CORETV_HEADER = "remote_fy12";
    /**
     * Compared with equals, so only this exact version enables IME. For example, "1.1.1" or a null
     * version does not.
     */
    private static final String IME_SUPPORT_VERSION = "1.1.0";

    /**
     * Result of the suffix helpers. Only some values change a layout choice, and OTHER is never
     * returned by the helpers here.
     */
    private enum Model {
        bd_a, bd_c, bd_j, bd_p, jp, ch, ucm, la, braarco, aep, gahk, tw, kr,
        OTHER
    }

    /**
     * Only the language matters here. For BDP, a sub type ending in "C" gets the ch layout and one
     * ending in "J" gets jp. Every other suffix, as well as null or empty, gets en. The context is
     * not read.
     */
    public static int getFreePadLayoutId(Context context, DeviceRecord device) {
        int resId = 0;
        String remoteType = device.getRemoteType();
        if (DeviceConfig.isBtvRemoteType(remoteType)) {
            resId = R.layout.remote_freepad_btv;
        } else if (DeviceConfig.isBdpRemoteDevice(remoteType)) {
            Model model = getBdpRemoteLang(device.getSubRemoteType());
            if (Model.bd_c.equals(model)) {
                resId = R.layout.remote_freepad_other_ch;
            } else if (Model.bd_j.equals(model)) {
                resId = R.layout.remote_freepad_other_jp;
            } else {
                resId = R.layout.remote_freepad_other_en;
            }
        } else if (DeviceConfig.isBdvRemoteDevice(remoteType)) {
            Model model = getBdvRemoteLang(device.getSubRemoteType());
            if (Model.bd_c.equals(model)) {
                resId = R.layout.remote_freepad_other_ch;
            } else {
                resId = R.layout.remote_freepad_other_en;
            }
        } else if (DeviceConfig.isNetBoxRemoteDevice(remoteType)) {
            resId = R.layout.remote_freepad_other_en;
        } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)
                || DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            // Core TV and VAIO share the DTV language mapping. Here ucm, la, braarco, aep and gahk
            // all fall through to the en layout.
            Model model = getDtvRemoteLang(device.getSubRemoteType());
            if (Model.ch.equals(model)) {
                resId = R.layout.remote_freepad_other_ch;
            } else if (Model.kr.equals(model)) {
                resId = R.layout.remote_freepad_other_kr;
            } else if (Model.jp.equals(model)) {
                resId = R.layout.remote_freepad_other_jp;
            } else if (Model.tw.equals(model)) {
                resId = R.layout.remote_freepad_other_tw;
            } else {
                resId = R.layout.remote_freepad_other_en;
            }
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
            resId = R.layout.remote_freepad_other_en;
        }

        return resId;
    }

    /**
     * Same branch order and language mapping as getFreePadLayoutId. The difference is that BTV and
     * STR devices get their own simple layouts.
     */
    public static int getSimpleRemoteLayoutId(Context context, DeviceRecord device) {
        int resId = 0;
        String remoteType = device.getRemoteType();
        if (DeviceConfig.isBtvRemoteType(remoteType)) {
            resId = R.layout.remote_simple_btv;
        } else if (DeviceConfig.isBdpRemoteDevice(remoteType)) {
            Model model = getBdpRemoteLang(device.getSubRemoteType());
            if (Model.bd_c.equals(model)) {
                resId = R.layout.remote_simple_other_ch;
            } else if (Model.bd_j.equals(model)) {
                resId = R.layout.remote_simple_other_jp;
            } else {
                resId = R.layout.remote_simple_other_en;
            }
        } else if (DeviceConfig.isBdvRemoteDevice(remoteType)) {
            Model model = getBdvRemoteLang(device.getSubRemoteType());
            if (Model.bd_c.equals(model)) {
                resId = R.layout.remote_simple_other_ch;
            } else {
                resId = R.layout.remote_simple_other_en;
            }
        } else if (DeviceConfig.isNetBoxRemoteDevice(remoteType)) {
            resId = R.layout.remote_simple_other_en;
        } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)
                || DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            Model model = getDtvRemoteLang(device.getSubRemoteType());
            if (Model.ch.equals(model)) {
                resId = R.layout.remote_simple_other_ch;
            } else if (Model.kr.equals(model)) {
                resId = R.layout.remote_simple_other_kr;
            } else if (Model.jp.equals(model)) {
                resId = R.layout.remote_simple_other_jp;
            } else if (Model.tw.equals(model)) {
                resId = R.layout.remote_simple_other_tw;
            } else {
                resId = R.layout.remote_simple_other_en;
            }
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
            resId = R.layout.remote_simple_str;
        }

        return resId;
    }

    /**
     * Of the four layout getters, only this one checks device for null, returning 0 at once.
     */
    public static int getFullRemoteLayoutId(Context context, DeviceRecord device) {
        int resId = 0;

        if (device == null) {
            return resId;
        }

        String remoteType = device.getRemoteType();
        if (DeviceConfig.isBtvRemoteType(remoteType)) {
            String subRemoteType = device.getSubRemoteType();
            if (subRemoteType != null && !"".equals(subRemoteType)) {
                // Normalises the sub type into a resource name. For example, "ABC-1" becomes
                // "abc_1", and the lookup is for "remote_abc_1".
                String layout = subRemoteType.toLowerCase().replaceAll("-", "_");
                resId = context.getResources().getIdentifier(REMOTE_HEADER + layout, "layout",
                        context.getPackageName());
                // getIdentifier returns 0 when no layout has that name, so unknown BTV models get
                // this bundled layout.
                if (resId == 0) {
                    resId = R.layout.remote_gtb1gbox_us;
                }
            } else {
                // With no sub type, the exact remote type string picks the TV, box or generic BTV
                // layout.
                if ("Internet TV".equals(remoteType)) {
                    resId = R.layout.remote_fullremote_btv_tv;
                } else if ("Internet TV Box".equals(remoteType)) {
                    resId = R.layout.remote_fullremote_btv_box;
                } else {
                    resId = R.layout.remote_fullremote_btv;
                }
            }
        } else if (DeviceConfig.isBdpRemoteDevice(remoteType)) {
            String subRemoteType = device.getSubRemoteType();
            // Only null is excluded here. An empty sub type is looked up as "remote_", and if that
            // gives 0 it ends in none of the letters below, so it gets the b122a default.
            if (subRemoteType != null) {
                String layout = subRemoteType.toLowerCase().replaceAll("-", "_");
                resId = context.getResources().getIdentifier(REMOTE_HEADER + layout, "layout",
                        context.getPackageName());

                if (resId == 0) {
                    // default remote for bdp
                    if (layout.endsWith("a")) {
                        resId = R.layout.remote_rmt_b122a;
                    } else if (layout.endsWith("c")) {
                        resId = R.layout.remote_rmt_b122c;
                    } else if (layout.endsWith("j")) {
                        resId = R.layout.remote_rmt_b119j;
                    } else if (layout.endsWith("p")) {
                        resId = R.layout.remote_rmt_b122p;
                    } else {
                        resId = R.layout.remote_rmt_b122a;
                    }
                }
            } else {
                resId = R.layout.remote_rmt_b107a;
            }
        } else if (DeviceConfig.isBdvRemoteDevice(remoteType)) {
            String subRemoteType = device.getSubRemoteType();
            if (subRemoteType != null) {
                // Looks up the exact model layout first. Any miss, or a null sub type, ends on the
                // adp057 layout.
                String layout = subRemoteType.toLowerCase().replaceAll("-", "_");
                resId = context.getResources().getIdentifier(REMOTE_HEADER + layout, "layout",
                        context.getPackageName());

                if (resId == 0) {
                    // default remote for bdv
                    resId = R.layout.remote_rm_adp057;
                }
            } else {
                resId = R.layout.remote_rm_adp057;
            }
        } else if (DeviceConfig.isNetBoxRemoteDevice(remoteType)) {
            String subRemoteType = device.getSubRemoteType();
            // Exact, case-sensitive match on the raw sub type. Any other value, including null,
            // gets the netbox1g layout.
            if ("RMT-D302".equals(subRemoteType)) {
                resId = R.layout.remote_rmt_d302;
            } else {
                resId = R.layout.remote_netbox1g;
            }
        } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)) {
            String layout = null;
            String remoteModel = device.getSubRemoteType();
            if (remoteModel != null) {
                // Generation picks the prefix, which has no separator. For example, model "KDL-X"
                // with generation "1.0" gives "remote_fy11kdl_x", and with "1.1" gives
                // "remote_fy12kdl_x".
                String gen = device.getGeneration();
                if ("1.0".equals(gen)) {
                    layout = remoteModel.toLowerCase().replaceAll("-", "_");
                    layout = FY11_CORETV_HEADER + layout;
                } else if ("1.1".equals(gen)) {
                    layout = remoteModel.toLowerCase().replaceAll("-", "_");
                    layout = FY12_CORETV_HEADER + layout;
                } else {
                    layout = DEFAULT_CORETV_LAYOUT;
                }
            } else {
                layout = DEFAULT_CORETV_LAYOUT;
            }
            // One lookup covers the built name and the default name. A miss in either case ends on
            // the same fy11 ucm layout.
            resId = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            if (resId == 0) {
                resId = R.layout.remote_fy11dtv_ucm;
            }
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
            String subRemoteType = device.getSubRemoteType();
            if (subRemoteType != null && !"".equals(subRemoteType)) {
                String layoutSpecifier = "";
                // Only the exact string "Main Zone" selects zone1, and any other zone value
                // selects zone2. For example, sub type "AB-12" in the main zone is looked up as
                // "remote_ab_12_zone1".
                if ("Main Zone".equals(device.getStrZone())) {
                    layoutSpecifier = STR_MAINZONE;
                } else {
                    layoutSpecifier = STR_ZONE2;
                }

                String layout = subRemoteType.toLowerCase().replaceAll("-", "_");
                resId = context.getResources().getIdentifier(REMOTE_HEADER + layout + layoutSpecifier, "layout",
                        context.getPackageName());
                if (resId == 0) {
                    // The fallback follows the same zone choice, so a missing model layout never
                    // switches zones.
                    if (STR_MAINZONE.equals(layoutSpecifier)) {
                        resId = R.layout.remote_str_zone1;
                    } else {
                        resId = R.layout.remote_str_zone2;
                    }
                }
            } else {
                if ("Main Zone".equals(device.getStrZone())) {
                    resId = R.layout.remote_str_zone1;
                } else {
                    resId = R.layout.remote_str_zone2;
                }
            }
        } else if (DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            String layout = null;
            String remoteModel = device.getSubRemoteType();
            if (remoteModel != null) {
                String vaioHeader = null;
                // The tuner choice comes from the remote type, not from the model name.
                if (DeviceConfig.isVaioWithTuner(remoteType)) {
                    vaioHeader = FY12_VAIOTV_WITH_TUNER_HEADER;
                } else {
                    vaioHeader = FY12_VAIOTV_WITHOUT_TUNER_HEADER;
                }
                // The VAIO name is built by swapping "dtv" in the lowercased model for the tuner
                // header, so a model lowercasing to "remote_dtv_ucm" becomes
                // "remote_remote_fy12_vaio_wtuner_ucm". Hyphens become underscores first, as in
                // the other branches, and a model without "dtv" is looked up as is.
                layout = remoteModel.toLowerCase().replaceAll("-", "_")
                        .replace(REPLACE_CORETV_HEADER, vaioHeader);
            } else {
                layout = DEFAULT_VAIOTV_LAYOUT;
            }
            // A null model looks up DEFAULT_VAIOTV_LAYOUT, which names the same layout as the
            // fallback below. So both paths end on the same layout whenever the built name is
            // unknown.
            resId = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            if (resId == 0) {
                resId = R.layout.remote_fy12_vaio_wotuner_ucm;
            }
        }

        return resId;
    }

    /**
     * Only BTV devices have an IME variant. Every other remote type gets the generic text input
     * layout without looking at versions.
     */
    public static int getTextInputLayoutId(Context context, DeviceRecord device) {
        int resId = 0;
        String remoteType = device.getRemoteType();
        if (DeviceConfig.isBtvRemoteType(remoteType)) {
            if (isImeSupported(device)) {
                resId = R.layout.remote_text_input_btv_ime;
            } else {
                resId = R.layout.remote_text_input_btv;
            }
        } else {
            resId = R.layout.remote_text_input_other;
        }

        return resId;
    }

    /**
     * Logs the reported version on each call. It returns true only when the remote type is BTV and
     * the version equals IME_SUPPORT_VERSION exactly.
     */
    public static boolean isImeSupported(DeviceRecord device) {
        String rdisVersion = device.getRdisVesion();
        DevLog.d(">>> Rdis version : " + rdisVersion);
        return DeviceConfig.isBtvRemoteType(device.getRemoteType())
                && IME_SUPPORT_VERSION.equals(rdisVersion);
    }

    /**
     * Matches the last character of the raw name case-sensitively. So "X-P" gives bd_p, while
     * "x-p" or any other ending stays at the bd_a default, as do null and empty names.
     */
    private static Model getBdpRemoteLang(String modelName) {
        Model model = Model.bd_a;
        if (modelName == null || "".equals(modelName)) {
            return model;
        }

        if (modelName.endsWith("P")) {
            model = Model.bd_p;
        } else if (modelName.endsWith("C")) {
            model = Model.bd_c;
        } else if (modelName.endsWith("J")) {
            model = Model.bd_j;
        }

        return model;
    }

    /**
     * Only a trailing uppercase "C" is distinguished. Everything else, including null or empty, is
     * bd_a.
     */
    private static Model getBdvRemoteLang(String modelName) {
        Model model = Model.bd_a;
        if (modelName == null || "".equals(modelName)) {
            return model;
        }

        if (modelName.endsWith("C")) {
            model = Model.bd_c;
        }

        return model;
    }

    /**
     * Suffixes are checked case-sensitively on the raw name, and an unmatched, null or empty name
     * yields ucm. For example, "ABC-KR" gives kr, which callers map to the kr layouts.
     */
    private static Model getDtvRemoteLang(String modelName) {
        Model model = Model.ucm;
        if (modelName == null || "".equals(modelName)) {
            return model;
        }

        if (modelName.endsWith("UCM")) {
            model = Model.ucm;
        } else if (modelName.endsWith("LA")) {
            model = Model.la;
        } else if (modelName.endsWith("BRAARCO")) {
            model = Model.braarco;
        } else if (modelName.endsWith("AEP")) {
            model = Model.aep;
        } else if (modelName.endsWith("GAHK")) {
            model = Model.gahk;
        } else if (modelName.endsWith("CH")) {
            model = Model.ch;
        } else if (modelName.endsWith("TW")) {
            model = Model.tw;
        } else if (modelName.endsWith("KR")) {
            model = Model.kr;
        } else if (modelName.endsWith("JP")) {
            model = Model.jp;
        }

        return model;
    }
}
