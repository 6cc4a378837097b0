/*
 * Holds fixed web addresses and short string values for the account, sign-up, login,
 * password-reset and fundraising pages, with most addresses in a production and a staging form.
 * Callers choose the member that matches the environment they target. The class has no methods and
 * no changing state, so its values can be read in any order.
 */
package com.ixmerex.fan.app;

public class SnapUrls {

    public static final String SNAP_EDIT_ACCOUNT_PROD = "https://accounts.fundhub.example/";
    public static final String SNAP_EDIT_ACCOUNT_STAGING = "https://accounts.staging.fundhub.example/";

    public static final String SNAP_CREATE_ACCOUNT_URL_PROD = "https://accounts.fundhub.example/signup?consumer=sma";
    public static final String SNAP_CREATE_ACCOUNT_URL_STAGING = "https://accounts.staging.fundhub.example/signup?consumer=sma";

    /**
     * The %s in the email query parameter is a format placeholder, so the string must be filled
     * with String.format or similar before use.
     */
    public static final String SNAP_EMAIL_LOGIN_PROD = "https://accounts.fundhub.example/login?email=%s&consumer=sma ";
    public static final String SNAP_EMAIL_LOGIN_STAGING = "https://accounts.staging.fundhub.example/login?email=%s&consumer=sma ";

    public static final String FORGOT_PASSWORD_URL_PROD = "https://accounts.fundhub.example/reset-password?consumer=sma";
    public static final String FORGOT_PASSWORD_URL_STAGING = "https://accounts.staging.fundhub.example/reset-password?consumer=sma";

    public static final String SNAP_SSO_PROD_TOKEN = "token";
    public static final String SNAP_SSO_STAGING_TOKEN = "token-staging";

    /**
     * The redirectTo value points to the join-new-fundraiser page on the raise host of the same
     * environment, so each environment's sign-up flow returns to its own fundraiser page.
     */
    public static final String GUARDIAN_URL_STAGING =
            "https://accounts.staging.fundhub.example/signup?parent_modal&consumer=sma&redirectTo=https://raise.staging.fundhub.example/participants/join-new-fundraiser";

    public static final String GUARDIAN_URL_PROD =
            "https://accounts.fundhub.example/signup?parent_modal&consumer=sma&redirectTo=https://raise.fundhub.example/participants/join-new-fundraiser";

    public static final String FUNDRAISER_URL_PROD =
            "https://raise.fundhub.example/participants/join-new-fundraiser";

    public static final String FUNDRAISER_URL_STAGING =
            "https://raise.staging.fundhub.example/participants/join-new-fundraiser";

    /**
     * Ends with an empty joinCode parameter, so the caller appends the code directly, for example
     * joinCode=ABC123.
     */
    public static final String RAISE_ENTER_CODE_URL_STAGING =
            "https://raise.staging.fundhub.example/participants/join-new-fundraiser?consumer=sma&join_type=sma&joinCode=";

    public static final String RAISE_ENTER_CODE_URL_PROD =
            "https://raise.fundhub.example/participants/join-new-fundraiser?consumer=sma&join_type=sma&joinCode=";

    public static final String RAISE_BASE_URL =
            "https://raise.staging.fundhub.example";

    /**
     * Same page and parameters as the enter-code address, without the joinCode parameter.
     */
    public static final String RAISE_LOGGED_IN_URL_STAGING =
            "https://raise.staging.fundhub.example/participants/join-new-fundraiser?consumer=sma&join_type=sma";

    public static final String RAISE_LOGGED_IN_URL_PROD =
            "https://raise.fundhub.example/participants/join-new-fundraiser?consumer=sma&join_type=sma";

    public static final String SNAP_EMAIL_DOMAIN = "fundsite.example";

    public static final String COOKIE_DOMAIN = "https://.fundhub.example";

    public static final String FUNDRAISING_DEFAULT_ICON = "https://s3.amazonaws.com/example-hosted-app-assets/general-url-icons/fundraiser.png";

    public static final String SNAP_TOS_URL = "https://www.fundsite.example/disclosures/mobile-terms-conditions/";
    public static final String SNAP_PRIVACY_URL = "https://www.fundsite.example/disclosures/mobile-privacy-policy/";

    /**
     * The trailing slash means any appended text becomes a new path segment under donate.
     */
    public static final String FUNDRAISING_DONATE = "https://raise.fundhub.example/donate/";
}
