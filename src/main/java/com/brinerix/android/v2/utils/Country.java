/*
 * Holds a fixed table of countries and finds the one that matches the SIM card's country. The
 * table is a static array shared by every caller, and each entry is immutable because its three
 * fields are final and have no setters. getAllCountries hands out the table as a list in its
 * stored order. getCountryFromSIM asks the telephony service for the SIM's two-letter code,
 * upper-cases it and scans the table, returning null when any step finds nothing. The dial code
 * plays no part in the lookup, since several countries share one.
 */
package com.brinerix.android.v2.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinerix.android.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * A country for the phone number fields: its name, ISO 3166 code and international dial code.
 * Passed between screens as an Intent extra, hence Serializable.
 */
public class Country implements Serializable {

    /**
     * Every known country. The first entry is the default shown when the SIM gives no country;
     * the rest follow in alphabetical order.
     */
    public static final Country[] COUNTRIES = {
            new Country("Russia", "RU", "+7"),
            new Country("Afghanistan", "AF", "+93"),
            new Country("Åland Islands", "AX", "+358"),
            new Country("Albania", "AL", "+355"),
            new Country("Algeria", "DZ", "+213"),
            new Country("American Samoa", "AS", "+1"),
            new Country("Andorra", "AD", "+376"),
            new Country("Angola", "AO", "+244"),
            new Country("Anguilla", "AI", "+1"),
            new Country("Antigua & Barbuda", "AG", "+1"),
            new Country("Argentina", "AR", "+54"),
            new Country("Armenia", "AM", "+374"),
            new Country("Aruba", "AW", "+297"),
            new Country("Australia", "AU", "+61"),
            new Country("Austria", "AT", "+43"),
            new Country("Azerbaijan", "AZ", "+994"),
            new Country("Bahamas", "BS", "+1"),
            new Country("Bahrain", "BH", "+973"),
            new Country("Bangladesh", "BD", "+880"),
            new Country("Barbados", "BB", "+1"),
            new Country("Belarus", "BY", "+375"),
            new Country("Belgium", "BE", "+32"),
            new Country("Belize", "BZ", "+501"),
            new Country("Benin", "BJ", "+229"),
            new Country("Bermuda", "BM", "+1"),
            new Country("Bhutan", "BT", "+975"),
            new Country("Bolivia", "BO", "+591"),
            new Country("Bosnia & Herzegovina", "BA", "+387"),
            new Country("Botswana", "BW", "+267"),
            new Country("Brazil", "BR", "+55"),
            new Country("British Indian Ocean Territory", "IO", "+246"),
            new Country("British Virgin Islands", "VG", "+1"),
            new Country("Brunei", "BN", "+673"),
            new Country("Bulgaria", "BG", "+359"),
            new Country("Burkina Faso", "BF", "+226"),
            new Country("Burundi", "BI", "+257"),
            new Country("Cambodia", "KH", "+855"),
            new Country("Cameroon", "CM", "+237"),
            new Country("Canada", "CA", "+1"),
            new Country("Cape Verde", "CV", "+238"),
            new Country("Caribbean Netherlands", "BQ", "+599"),
            new Country("Cayman Islands", "KY", "+1"),
            new Country("Central African Republic", "CF", "+236"),
            new Country("Chad", "TD", "+235"),
            new Country("Chile", "CL", "+56"),
            new Country("China", "CN", "+86"),
            new Country("Christmas Island", "CX", "+61"),
            new Country("Cocos (Keeling) Islands", "CC", "+61"),
            new Country("Colombia", "CO", "+57"),
            new Country("Comoros", "KM", "+269"),
            new Country("Congo - Brazzaville", "CG", "+242"),
            new Country("Congo - Kinshasa", "CD", "+243"),
            new Country("Cook Islands", "CK", "+682"),
            new Country("Costa Rica", "CR", "+506"),
            new Country("Côte d’Ivoire", "CI", "+225"),
            new Country("Croatia", "HR", "+385"),
            new Country("Cuba", "CU", "+53"),
            new Country("Curaçao", "CW", "+599"),
            new Country("Cyprus", "CY", "+357"),
            new Country("Czechia", "CZ", "+420"),
            new Country("Denmark", "DK", "+45"),
            new Country("Djibouti", "DJ", "+253"),
            new Country("Dominica", "DM", "+1"),
            new Country("Dominican Republic", "DO", "+1"),
            new Country("Ecuador", "EC", "+593"),
            new Country("Egypt", "EG", "+20"),
            new Country("El Salvador", "SV", "+503"),
            new Country("Equatorial Guinea", "GQ", "+240"),
            new Country("Eritrea", "ER", "+291"),
            new Country("Estonia", "EE", "+372"),
            new Country("Eswatini", "SZ", "+268"),
            new Country("Ethiopia", "ET", "+251"),
            new Country("Falkland Islands", "FK", "+500"),
            new Country("Faroe Islands", "FO", "+298"),
            new Country("Fiji", "FJ", "+679"),
            new Country("Finland", "FI", "+358"),
            new Country("France", "FR", "+33"),
            new Country("French Guiana", "GF", "+594"),
            new Country("French Polynesia", "PF", "+689"),
            new Country("Gabon", "GA", "+241"),
            new Country("Gambia", "GM", "+220"),
            new Country("Georgia", "GE", "+995"),
            new Country("Germany", "DE", "+49"),
            new Country("Ghana", "GH", "+233"),
            new Country("Gibraltar", "GI", "+350"),
            new Country("Greece", "GR", "+30"),
            new Country("Greenland", "GL", "+299"),
            new Country("Grenada", "GD", "+1"),
            new Country("Guadeloupe", "GP", "+590"),
            new Country("Guam", "GU", "+1"),
            new Country("Guatemala", "GT", "+502"),
            new Country("Guernsey", "GG", "+44"),
            new Country("Guinea", "GN", "+224"),
            new Country("Guinea-Bissau", "GW", "+245"),
            new Country("Guyana", "GY", "+592"),
            new Country("Haiti", "HT", "+509"),
            new Country("Honduras", "HN", "+504"),
            new Country("Hong Kong SAR China", "HK", "+852"),
            new Country("Hungary", "HU", "+36"),
            new Country("Iceland", "IS", "+354"),
            new Country("India", "IN", "+91"),
            new Country("Indonesia", "ID", "+62"),
            new Country("Iran", "IR", "+98"),
            new Country("Iraq", "IQ", "+964"),
            new Country("Ireland", "IE", "+353"),
            new Country("Isle of Man", "IM", "+44"),
            new Country("Israel", "IL", "+972"),
            new Country("Italy", "IT", "+39"),
            new Country("Jamaica", "JM", "+1"),
            new Country("Japan", "JP", "+81"),
            new Country("Jersey", "JE", "+44"),
            new Country("Jordan", "JO", "+962"),
            new Country("Kazakhstan", "KZ", "+7"),
            new Country("Kenya", "KE", "+254"),
            new Country("Kiribati", "KI", "+686"),
            new Country("Kuwait", "KW", "+965"),
            new Country("Kyrgyzstan", "KG", "+996"),
            new Country("Laos", "LA", "+856"),
            new Country("Latvia", "LV", "+371"),
            new Country("Lebanon", "LB", "+961"),
            new Country("Lesotho", "LS", "+266"),
            new Country("Liberia", "LR", "+231"),
            new Country("Libya", "LY", "+218"),
            new Country("Liechtenstein", "LI", "+423"),
            new Country("Lithuania", "LT", "+370"),
            new Country("Luxembourg", "LU", "+352"),
            new Country("Macao SAR China", "MO", "+853"),
            new Country("Madagascar", "MG", "+261"),
            new Country("Malawi", "MW", "+265"),
            new Country("Malaysia", "MY", "+60"),
            new Country("Maldives", "MV", "+960"),
            new Country("Mali", "ML", "+223"),
            new Country("Malta", "MT", "+356"),
            new Country("Marshall Islands", "MH", "+692"),
            new Country("Martinique", "MQ", "+596"),
            new Country("Mauritania", "MR", "+222"),
            new Country("Mauritius", "MU", "+230"),
            new Country("Mayotte", "YT", "+262"),
            new Country("Mexico", "MX", "+52"),
            new Country("Micronesia", "FM", "+691"),
            new Country("Moldova", "MD", "+373"),
            new Country("Monaco", "MC", "+377"),
            new Country("Mongolia", "MN", "+976"),
            new Country("Montenegro", "ME", "+382"),
            new Country("Montserrat", "MS", "+1"),
            new Country("Morocco", "MA", "+212"),
            new Country("Mozambique", "MZ", "+258"),
            new Country("Myanmar (Burma)", "MM", "+95"),
            new Country("Namibia", "NA", "+264"),
            new Country("Nauru", "NR", "+674"),
            new Country("Nepal", "NP", "+977"),
            new Country("Netherlands", "NL", "+31"),
            new Country("New Caledonia", "NC", "+687"),
            new Country("New Zealand", "NZ", "+64"),
            new Country("Nicaragua", "NI", "+505"),
            new Country("Niger", "NE", "+227"),
            new Country("Nigeria", "NG", "+234"),
            new Country("Niue", "NU", "+683"),
            new Country("Norfolk Island", "NF", "+672"),
            new Country("Northern Mariana Islands", "MP", "+1"),
            new Country("North Korea", "KP", "+850"),
            new Country("North Macedonia", "MK", "+389"),
            new Country("Norway", "NO", "+47"),
            new Country("Oman", "OM", "+968"),
            new Country("Pakistan", "PK", "+92"),
            new Country("Palau", "PW", "+680"),
            new Country("Palestinian Territories", "PS", "+970"),
            new Country("Panama", "PA", "+507"),
            new Country("Papua New Guinea", "PG", "+675"),
            new Country("Paraguay", "PY", "+595"),
            new Country("Peru", "PE", "+51"),
            new Country("Philippines", "PH", "+63"),
            new Country("Poland", "PL", "+48"),
            new Country("Portugal", "PT", "+351"),
            new Country("Puerto Rico", "PR", "+1"),
            new Country("Qatar", "QA", "+974"),
            new Country("Réunion", "RE", "+262"),
            new Country("Romania", "RO", "+40"),
            new Country("Rwanda", "RW", "+250"),
            new Country("Samoa", "WS", "+685"),
            new Country("San Marino", "SM", "+378"),
            new Country("São Tomé & Príncipe", "ST", "+239"),
            new Country("Saudi Arabia", "SA", "+966"),
            new Country("Senegal", "SN", "+221"),
            new Country("Serbia", "RS", "+381"),
            new Country("Seychelles", "SC", "+248"),
            new Country("Sierra Leone", "SL", "+232"),
            new Country("Singapore", "SG", "+65"),
            new Country("Sint Maarten", "SX", "+1"),
            new Country("Slovakia", "SK", "+421"),
            new Country("Slovenia", "SI", "+386"),
            new Country("Solomon Islands", "SB", "+677"),
            new Country("Somalia", "SO", "+252"),
            new Country("South Africa", "ZA", "+27"),
            new Country("South Korea", "KR", "+82"),
            new Country("South Sudan", "SS", "+211"),
            new Country("Spain", "ES", "+34"),
            new Country("Sri Lanka", "LK", "+94"),
            new Country("St. Barthélemy", "BL", "+590"),
            new Country("St. Helena", "SH", "+290"),
            new Country("St. Kitts & Nevis", "KN", "+1"),
            new Country("St. Lucia", "LC", "+1"),
            new Country("St. Martin", "MF", "+590"),
            new Country("St. Pierre & Miquelon", "PM", "+508"),
            new Country("St. Vincent & Grenadines", "VC", "+1"),
            new Country("Sudan", "SD", "+249"),
            new Country("Suriname", "SR", "+597"),
            new Country("Svalbard & Jan Mayen", "SJ", "+47"),
            new Country("Sweden", "SE", "+46"),
            new Country("Switzerland", "CH", "+41"),
            new Country("Syria", "SY", "+963"),
            new Country("Taiwan", "TW", "+886"),
            new Country("Tajikistan", "TJ", "+992"),
            new Country("Tanzania", "TZ", "+255"),
            new Country("Thailand", "TH", "+66"),
            new Country("Timor-Leste", "TL", "+670"),
            new Country("Togo", "TG", "+228"),
            new Country("Tokelau", "TK", "+690"),
            new Country("Tonga", "TO", "+676"),
            new Country("Trinidad & Tobago", "TT", "+1"),
            new Country("Tunisia", "TN", "+216"),
            new Country("Turkey", "TR", "+90"),
            new Country("Turkmenistan", "TM", "+993"),
            new Country("Turks & Caicos Islands", "TC", "+1"),
            new Country("Tuvalu", "TV", "+688"),
            new Country("U.S. Virgin Islands", "VI", "+1"),
            new Country("Uganda", "UG", "+256"),
            new Country("Ukraine", "UA", "+380"),
            new Country("United Arab Emirates", "AE", "+971"),
            new Country("United Kingdom", "GB", "+44"),
            new Country("United States", "US", "+1"),
            new Country("Uruguay", "UY", "+598"),
            new Country("Uzbekistan", "UZ", "+998"),
            new Country("Vanuatu", "VU", "+678"),
            new Country("Vatican City", "VA", "+39"),
            new Country("Venezuela", "VE", "+58"),
            new Country("Vietnam", "VN", "+84"),
            new Country("Wallis & Futuna", "WF", "+681"),
            new Country("Western Sahara", "EH", "+212"),
            new Country("Yemen", "YE", "+967"),
            new Country("Zambia", "ZM", "+260"),
            new Country("Zimbabwe", "ZW", "+263")
    };

    /**
     * The three fields are set only by the constructor. equals and hashCode are not overridden, so
     * two Country objects match only when they are the same instance. A Country sent through an
     * Intent extra comes back as a new object that is not == to its entry in COUNTRIES, so compare
     * such objects by their values, not by reference.
     */
    private final String name;
    private final String code;
    private final String dialCode;

    /**
     * No check is made on the arguments. getCountryFromSIM compares code with equals after
     * upper-casing the SIM value, so an entry in COUNTRIES is found only if its code is written in
     * upper case, as every entry in the table is.
     */
    public Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by COUNTRIES, not a copy. It keeps the table
     * order, so the default country stays first. add and remove throw
     * UnsupportedOperationException, and set writes straight through to the shared static array.
     */
    public static Collection<Country> getAllCountries() {
        return Arrays.asList(COUNTRIES);
    }

    /**
     * @return the country of the SIM card, or null when there is no SIM or its country is unknown
     */
    public static Country getCountryFromSIM(Context context) {
        // getSystemService can return null, for example on a device or context with no telephony
        // service. That case ends the lookup with null rather than throwing.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        // The SIM reports an ISO 3166-1 alpha-2 code, often in lower case, or an empty string when
        // there is no SIM or it is not ready. TextUtils.isEmpty covers both null and the empty
        // string.
        String iso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        iso = iso.toUpperCase(Locale.US);
        // A linear scan over the table in array order that returns the first entry whose code
        // matches. The table holds a few hundred entries and the lookup runs once per call, so no
        // index is kept.
        for (Country country : COUNTRIES) {
            if (country.code.equals(iso)) {
                return country;
            }
        }
        // Reached when the SIM code is not in the table, for example a two-letter code with no
        // entry. The caller then gets null, not the default first entry, and must pick a fallback
        // itself.
        return null;
    }

    /**
     * Returns the name exactly as stored in the table. It is a fixed English string and does not
     * follow the device language.
     */
    public String getName() {
        return name;
    }

    /**
     * @return dial code with a leading "+", e.g. "+7"
     */
    public String getDialCode() {
        // Several entries share one value, such as "+1" for Canada and the United States, or "+44"
        // for the United Kingdom, Jersey, Guernsey and the Isle of Man. A dial code alone
        // therefore cannot be mapped back to a single Country.
        return dialCode;
    }

    /**
     * One placeholder flag serves every country.
     */
    public int getFlag() {
        return R.drawable.ic_flag_placeholder;
    }
}
