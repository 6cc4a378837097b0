/*
 * Stand-in for the accounts (sign-in) server: keeps accounts in memory, signs them in and out with
 * tokens, creates and confirms accounts, resets passwords, changes profiles, and signs in with a
 * Google ID token (an unsigned JWT from the stand-in credential prompt) or through a profile
 * challenge. Verification codes are "sent" by recording them in the outbox, where a run reads them.
 * Errors come back in the JSON shapes that the app's models parse.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServers.Answer;
import stubs.StandInServers.Call;

/**
 * A run seeds accounts and schools with addAccount and addSchool, then handle routes each call by
 * method and path. Sign-in, sign-up, password-reset and Google routes need no session; every other
 * route first resolves the call's token through sessions to a stored account. Accounts are keyed
 * by lower-cased email, sessions hold that key as their value, and codes are keyed by purpose and
 * lower-cased recipient. Because of this, changing an email has to move both the account entry and
 * its sessions.
 */
public final class AccountsServer {

    public static final class Account {
        public final String id = UUID.randomUUID().toString();
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String phoneNumber;
        public String occupation;
        public boolean confirmed = true;
        public boolean migrated = true;
        public boolean mustResetPassword;
        public String googleSubject;
        public final List<String> schoolIds = new ArrayList<>();
        /** The schools whose rewards program the account joined. */
        public final List<String> rewardsSchoolIds = new ArrayList<>();
        /** The rewards toggle of the sign-up form, as the confirmation sent it. */
        public boolean rewardsOptIn;
        String pendingEmail;
        String pendingPhone;
    }

    /** A code the server sent: to whom, how, what for. */
    public static final class Sent {
        public final String to;
        public final String transport;
        public final String purpose;
        public final String code;

        Sent(String to, String transport, String purpose, String code) {
            this.to = to;
            this.transport = transport;
            this.purpose = purpose;
            this.code = code;
        }
    }

    /** A Google sign-in waiting for the user's names and mobile number. */
    private static final class Challenge {
        String subject;
        String email;
        String phoneNumber;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> schools = new ConcurrentHashMap<>();
    public final List<Sent> outbox = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    // ------------------------------------------------------------------ what a run loads and reads

    public Account addAccount(String email, String password, String firstName, String lastName, String phoneNumber) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        account.phoneNumber = phoneNumber;
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    public Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    /** A school (a JSON object with an "id") that accounts can be associated with. */
    public void addSchool(String json) {
        JsonObject school = JsonParser.parseString(json).getAsJsonObject();
        schools.put(school.get("id").getAsString(), school);
    }

    /** The last code sent to an email address or phone number. */
    public String lastCode(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(to)) return outbox.get(i).code;
        }
        return null;
    }

    // ------------------------------------------------------------------ the API

    Answer handle(Call call) {
        String route = call.method + " " + call.path;
        switch (route) {
            case "POST /api/login": return login(call);
            case "POST /api/next-screen": return nextScreen(call);
            case "POST /api/signup": return signUp(call);
            case "POST /api/signup/resend": return resend(call);
            case "POST /api/signup/confirm": return confirmSignUp(call);
            case "POST /api/password/forgot": return forgotPassword(call);
            case "POST /api/password/reset": return resetPassword(call);
            case "POST /api/google/verify": return googleVerify(call);
            case "POST /api/google/challenge": return googleChallenge(call);
            case "POST /api/google/challenge/confirm": return googleConfirm(call);
            default: break;
        }
        Account account = call.token == null ? null : accounts.get(sessions.getOrDefault(call.token, ""));
        if (account == null) {
            // A missing or unknown token leaves account null; logout still answers 200 then, and
            // every other route answers 401.
            return route.startsWith("POST /api/logout") ? new Answer(200, Map.of())
                    : error(401, "NotAuthorizedException", "Your session has ended. Please sign in again.");
        }
        switch (route) {
            case "GET /api/user": return user(account, "active");
            case "PATCH /api/user": return updateUser(account, call);
            case "DELETE /api/user":
                accounts.remove(account.email.toLowerCase());
                sessions.values().removeIf(email -> email.equals(account.email.toLowerCase()));
                return new Answer(204, null);
            case "POST /api/user/confirm": return confirmUpdate(account, call);
            case "POST /api/user/password": return changePassword(account, call);
            case "PATCH /api/user/occupation":
                account.occupation = call.str("occupation");
                return user(account, "updated");
            case "GET /api/user/schools": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : account.schoolIds) if (schools.containsKey(id)) list.add(schools.get(id));
                return new Answer(200, Map.of("data", list));
            }
            case "POST /api/logout":
                sessions.remove(call.token);
                return new Answer(200, Map.of());
            default: break;
        }
        if (call.method.equals("POST") && call.path.matches("/api/schools/[^/]+/rewards/opt-in")) {
            String schoolId = call.path.split("/")[3];
            if (account.rewardsSchoolIds.contains(schoolId)) {
                return error(409, "AlreadyOptedInException", "You already joined this school's rewards.");
            }
            account.rewardsSchoolIds.add(schoolId);
            return new Answer(200, Map.of("data", Map.of("schoolId", schoolId, "optedIn", true)));
        }
        // Null tells the caller that no route here matched.
        return null;
    }

    private Answer login(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        if (account == null || account.password == null || !account.password.equals(call.str("password"))) {
            return error(401, "NotAuthorizedException", "Incorrect username or password.");
        }
        if (!account.migrated) {
            return error(400, "UserNotMigratedException", "This account has to be moved to the new sign-in.");
        }
        if (!account.confirmed) {
            return error(400, "UserNotConfirmedException", "This account is not confirmed yet.");
        }
        if (account.mustResetPassword) {
            String code = send(account.email, "email", "reset");
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("email", account.email);
            meta.put("verificationCode", code);
            return error(400, "PasswordResetRequiredException", "This account has to reset its password.", meta);
        }
        return new Answer(200, Map.of("data", Map.of("login", session(account, "expiration"))));
    }

    private Answer nextScreen(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        // Example: an unknown email gives createAccount, an account with mustResetPassword gives
        // resetPassword, and any other account gives login.
        String next = account == null ? "createAccount" : account.mustResetPassword ? "resetPassword" : "login";
        return new Answer(200, Map.of("data", Map.of("type", "nextScreen", "authNextScreen", next)));
    }

    private Answer signUp(Call call) {
        String email = call.str("email");
        if (email == null || !email.contains("@")) return error(400, "InvalidParameterException", "Enter a valid email address.");
        if (accounts.containsKey(lower(email))) {
            return error(409, "UsernameExistsException", "An account with the given email already exists.");
        }
        Answer weak = checkPassword(call.str("password"));
        if (weak != null) return weak;
        Account account = addAccount(email, call.str("password"), call.str("firstName"), call.str("lastName"), call.str("phoneNumber"));
        account.confirmed = false;
        send(email, "email", "signup");
        return new Answer(201, Map.of("data", Map.of("type", "signup", "attributes", Map.of("email", email))));
    }

    private Answer resend(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        if (account == null) return error(404, "UserNotFoundException", "No account found for that email.");
        sendBy(account, call.str("transport"), "signup");
        return new Answer(200, Map.of());
    }

    private Answer confirmSignUp(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        if (account == null) return error(404, "UserNotFoundException", "No account found for that email.");
        if (!check(account.email, "signup", call.str("code"))) return codeMismatch();
        account.confirmed = true;
        account.rewardsOptIn = Boolean.parseBoolean(call.str("rewardsOptIn"));
        return user(account, "confirmed", session(account, "expiration"));
    }

    private Answer forgotPassword(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        if (account == null) return error(404, "UserNotFoundException", "No account found for that email.");
        String named = call.str("transport");
        List<Map<String, String>> result = new ArrayList<>();
        if (named == null) {
            // No transport named: one code by each transport the account has.
            String code = send(account.email, "email", "reset");
            result.add(Map.of("recipient", mask(account.email), "transport", "email"));
            if (account.phoneNumber != null) {
                // The phone gets the same code as the email, but it is stored only under the email
                // key, so check(account.email, "reset", code) accepts the code whichever message
                // it came from.
                outbox.add(new Sent(account.phoneNumber, "sms", "reset", code));
                result.add(Map.of("recipient", mask(account.phoneNumber), "transport", "sms"));
            }
        } else {
            String transport = "sms".equals(named) && account.phoneNumber != null ? "sms" : "email";
            sendBy(account, transport, "reset");
            result.add(Map.of("recipient", transport.equals("sms") ? mask(account.phoneNumber) : mask(account.email), "transport", transport));
        }
        Map<String, Object> reset = new LinkedHashMap<>();
        reset.put("info", "A code was sent.");
        reset.put("result", result);
        reset.put("availableTransport", account.phoneNumber != null ? List.of("email", "sms") : List.of("email"));
        return new Answer(200, Map.of("data", Map.of("type", "forgotPassword",
                "response", Map.of("userResetPassword", reset))));
    }

    private Answer resetPassword(Call call) {
        Account account = accounts.get(lower(call.str("email")));
        if (account == null) return error(404, "UserNotFoundException", "No account found for that email.");
        if (!check(account.email, "reset", call.str("code"))) return codeMismatch();
        if (account.googleSubject != null && account.phoneNumber == null) {
            Challenge challenge = new Challenge();
            challenge.subject = account.googleSubject;
            challenge.email = account.email;
            String id = UUID.randomUUID().toString();
            challenges.put(id, challenge);
            return error(400, "GoogleAuthCompleteException", "Finish your Google profile to sign in.", Map.of("challengeId", id));
        }
        Answer weak = checkPassword(call.str("password"));
        if (weak != null) return weak;
        account.password = call.str("password");
        account.mustResetPassword = false;
        return user(account, "reset");
    }

    private Answer updateUser(Account account, Call call) {
        if (call.str("firstName") != null) account.firstName = call.str("firstName");
        if (call.str("lastName") != null) account.lastName = call.str("lastName");
        String email = call.str("email");
        if (email != null && !email.equalsIgnoreCase(account.email)) {
            if (accounts.containsKey(lower(email))) {
                return error(409, "AliasExistsException", "An account with the given email already exists.");
            }
            account.pendingEmail = email;
            send(email, "email", "update");
            return user(account, "pending");
        }
        String phone = call.str("phoneNumber");
        if (phone != null && !phone.equals(account.phoneNumber)) {
            account.pendingPhone = phone;
            send(phone, "sms", "update");
            return user(account, "pending");
        }
        return user(account, "updated");
    }

    private Answer confirmUpdate(Account account, Call call) {
        boolean email = !"phoneNumber".equals(call.str("attribute"));
        String to = email ? account.pendingEmail : account.pendingPhone;
        if (to == null || !check(to, "update", call.str("code"))) return codeMismatch();
        if (email) {
            accounts.remove(account.email.toLowerCase());
            // Sessions hold the owner's lower-cased email, so they are pointed at the new address
            // here; without this they would stop resolving once the account moves.
            sessions.replaceAll((token, owner) -> owner.equals(account.email.toLowerCase()) ? to.toLowerCase() : owner);
            account.email = to;
            accounts.put(to.toLowerCase(), account);
            account.pendingEmail = null;
        } else {
            account.phoneNumber = to;
            account.pendingPhone = null;
        }
        return user(account, "updated");
    }

    private Answer changePassword(Account account, Call call) {
        if (account.password == null || !account.password.equals(call.str("currentPassword"))) {
            return error(400, "NotAuthorizedException", "The current password is not correct.");
        }
        Answer weak = checkPassword(call.str("newPassword"));
        if (weak != null) return weak;
        account.password = call.str("newPassword");
        return user(account, "updated");
    }

    // ------------------------------------------------------------------ Google

    private Answer googleVerify(Call call) {
        JsonObject claims = claims(call.str("idToken"));
        if (claims == null || !claims.has("sub")) {
            return new Answer(400, Map.of("message", "The Google token could not be verified."));
        }
        String subject = claims.get("sub").getAsString();
        String email = claims.has("email") ? claims.get("email").getAsString() : null;
        for (Account account : accounts.values()) {
            // An account matches by Google subject, or by email when it is confirmed and has a
            // phone. A match without a phone does not return, so the loop continues and the call
            // ends in a challenge.
            if (subject.equals(account.googleSubject) || (email != null && email.equalsIgnoreCase(account.email)
                    && account.confirmed && account.phoneNumber != null)) {
                account.googleSubject = subject;
                if (account.phoneNumber != null) {
                    return new Answer(200, Map.of("data", Map.of("type", "login", "login", session(account, "exp"))));
                }
            }
        }
        Challenge challenge = new Challenge();
        challenge.subject = subject;
        challenge.email = email;
        String id = UUID.randomUUID().toString();
        challenges.put(id, challenge);
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("status", "403");
        err.put("code", "ProfileChallengeRequired");
        err.put("title", "Complete your profile");
        err.put("detail", "Add your name and mobile number to finish signing in.");
        err.put("meta", Map.of("challengeId", id));
        return new Answer(403, Map.of("message", "Profile challenge required", "errors", List.of(err)));
    }

    private Answer googleChallenge(Call call) {
        Challenge challenge = challenges.get(String.valueOf(call.str("challengeId")));
        if (challenge == null) return error(404, "ChallengeNotFoundException", "This sign-in has expired. Please start again.");
        String phone = call.str("phoneNumber");
        if (phone == null || phone.isEmpty()) return error(400, "InvalidParameterException", "Enter a valid mobile number.");
        challenge.phoneNumber = phone;
        send(phone, "sms", "google");
        return new Answer(200, Map.of("data", Map.of("challengeId", call.str("challengeId"))));
    }

    private Answer googleConfirm(Call call) {
        Challenge challenge = challenges.get(String.valueOf(call.str("challengeId")));
        if (challenge == null) return error(404, "ChallengeNotFoundException", "This sign-in has expired. Please start again.");
        // A phone sent with the confirmation overrides the one stored by googleChallenge; the code
        // must have been sent to whichever phone is used.
        String phone = call.str("phoneNumber") != null && !call.str("phoneNumber").isEmpty() ? call.str("phoneNumber") : challenge.phoneNumber;
        if (phone == null || !check(phone, "google", call.str("code"))) return codeMismatch();
        Account account = challenge.email == null ? null : accounts.get(challenge.email.toLowerCase());
        if (account == null) {
            account = addAccount(challenge.email, null, call.str("givenName"), call.str("familyName"), phone);
        } else {
            if (call.str("givenName") != null) account.firstName = call.str("givenName");
            if (call.str("familyName") != null) account.lastName = call.str("familyName");
            account.phoneNumber = phone;
        }
        account.googleSubject = challenge.subject;
        account.confirmed = true;
        challenges.remove(call.str("challengeId"));
        // This call answers with the account as the app's SnapSSOConfirmAccount model: {status, body}.
        Answer answer = user(account, "confirmed", session(account, "expiration"));
        return new Answer(200, Map.of("status", 200, "body", answer.body));
    }

    /** The claims of an unsigned JWT (header.payload.), or null. */
    private static JsonObject claims(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> session(Account account, String expirationName) {
        String token = "at-" + UUID.randomUUID();
        sessions.put(token, account.email.toLowerCase());
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("accessToken", token);
        login.put("refreshToken", "rt-" + UUID.randomUUID());
        // The expiry is in Unix seconds, one hour ahead: a call at 1,000,000 ms gives 1000 + 3600
        // = 4600.
        login.put(expirationName, System.currentTimeMillis() / 1000 + 3600);
        return login;
    }

    private Answer user(Account account, String state) {
        return user(account, state, Map.of());
    }

    private Answer user(Account account, String state, Map<String, Object> tokens) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("firstName", account.firstName);
        attributes.put("lastName", account.lastName);
        attributes.put("email", account.email);
        attributes.put("phoneNumber", account.phoneNumber);
        attributes.put("associatedSchoolIds", account.schoolIds);
        attributes.put("occupation", account.occupation);
        attributes.put("messagingChannelCount", 0);
        attributes.put("messagesUnreadCount", 0);
        if (tokens.containsKey("accessToken")) {
            attributes.put("accessToken", tokens.get("accessToken"));
            attributes.put("refreshToken", tokens.get("refreshToken"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", account.id);
        data.put("type", "user");
        data.put("attributes", attributes);
        data.put("meta", Map.of("state", state));
        return new Answer(200, Map.of("data", data));
    }

    private String send(String to, String transport, String purpose) {
        // Six digits, zero-padded, so 4211 becomes 004211; a new code for the same purpose and
        // recipient replaces the old one in codes.
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + to.toLowerCase(), code);
        outbox.add(new Sent(to, transport, purpose, code));
        return code;
    }

    private void sendBy(Account account, String transport, String purpose) {
        if ("sms".equals(transport) && account.phoneNumber != null) {
            String code = send(account.phoneNumber, "sms", purpose);
            // This code is also keyed by the email, because confirmSignUp and resetPassword check
            // codes against account.email, not the phone number.
            codes.put(purpose + ":" + account.email.toLowerCase(), code);
        } else {
            send(account.email, "email", purpose);
        }
    }

    private boolean check(String to, String purpose, String code) {
        return code != null && code.equals(codes.get(purpose + ":" + to.toLowerCase()));
    }

    private static Answer checkPassword(String password) {
        if (password == null || password.length() < 8 || password.length() > 32 || !password.matches(".*\\d.*")
                || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*")) {
            return error(400, "InvalidPasswordException",
                    "Passwords need 8 to 32 characters with a number, an upper-case and a lower-case letter.");
        }
        return null;
    }

    private static Answer codeMismatch() {
        return error(400, "CodeMismatchException", "Invalid verification code provided, please try again.");
    }

    private static Answer error(int status, String code, String detail) {
        return error(status, code, detail, null);
    }

    private static Answer error(int status, String code, String detail, Map<String, Object> meta) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status", String.valueOf(status));
        error.put("code", code);
        error.put("title", code);
        error.put("detail", detail);
        if (meta != null) error.put("meta", meta);
        return new Answer(status, Map.of("errors", List.of(error)));
    }

    private static String mask(String value) {
        int at = value.indexOf('@');
        if (at > 1) return value.charAt(0) + "***" + value.substring(at);
        return value.length() > 4 ? "***" + value.substring(value.length() - 4) : value;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
