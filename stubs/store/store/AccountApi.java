/*
 * Part of the stand-in store (see StoreServer): customer accounts - login (checked against the
 * stored password), social sign-in, sign-up and its form, guests, forgotten passwords and profile
 * changes. A customer is known by the e-mail the app sends with each call.
 */
package store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static store.Shop.flag;
import static store.Shop.obj;
import static store.Shop.str;

final class AccountApi {

    private AccountApi() {
    }

    static void register(StoreServer store) {
        store.register("appLogin", AccountApi::login);
        store.register("appSocialLogin", AccountApi::socialLogin);
        store.register("appRegisterUser", AccountApi::register);
        store.register("appGetRegistrationForm", AccountApi::registrationForm);
        store.register("appGuestRegistration", AccountApi::guest);
        store.register("appForgotPassword", AccountApi::forgotPassword);
        store.register("appUpdateProfile", AccountApi::updateProfile);
    }

    /** The customer whose e-mail the call carries (the logged-in or guest e-mail), or null. */
    static State.Customer customer(StoreServer.Call c) {
        State.Customer customer = c.store.state.customer(Shop.param(c, "email", "customer_email", "user_email"));
        return customer != null ? customer : c.store.state.customer(c.query.get("email"));
    }

    static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String name(State.Customer customer) {
        return (customer.firstName + " " + customer.lastName).trim();
    }

    /** Logs the customer in: the session's cart becomes, or joins, the customer's cart. */
    private static JsonObject signedIn(StoreServer.Call c, State.Customer customer, String key, String message) {
        State state = c.store.state;
        State.Cart session = CartApi.sessionCart(c);
        State.Cart own = state.carts.get(customer.cartId);
        if (own == null) {
            own = session != null ? session : state.newCart();
            customer.cartId = own.id;
        } else if (session != null && session != own) {
            for (State.Line line : session.lines) {
                State.Line same = null;
                for (State.Line l : own.lines) {
                    if (l.productId.equals(line.productId) && l.attributeId.equals(line.attributeId) && l.custom.equals(line.custom)) same = l;
                }
                if (same != null) same.quantity += line.quantity;
                else own.lines.add(line);
            }
            session.lines.clear();
        }
        JsonObject answer = StoreServer.success(message);
        answer.add(key, obj("status", "success", "message", message, "wishlist_count", String.valueOf(customer.wishlist.size()),
                "session_data", own.id, "cart_count", String.valueOf(own.itemCount()), "email", customer.email,
                "first_name", customer.firstName, "last_name", customer.lastName));
        return answer;
    }

    private static JsonObject refused(String key, String message) {
        JsonObject answer = StoreServer.failure(message);
        answer.add(key, obj("status", "failure", "message", message));
        return answer;
    }

    static Object login(StoreServer.Call c) {
        String email = c.param("email").trim();
        State.Customer customer = c.store.state.customer(email);
        if (email.isEmpty() || c.param("password").isEmpty()) return refused("login_user", "Enter your e-mail and password.");
        if (customer == null || customer.guest) return refused("login_user", "No account is registered with " + email + ".");
        if (customer.password.isEmpty() || !customer.password.equals(c.param("password"))) {
            return refused("login_user", "The password is not correct.");
        }
        return signedIn(c, customer, "login_user", "Welcome back, " + name(customer) + ".");
    }

    static Object socialLogin(StoreServer.Call c) {
        JsonElement login = c.json("login");
        JsonObject details = login == null ? new JsonObject() : login.getAsJsonObject();
        String email = str(details, "email").trim();
        if (!validEmail(email)) return refused("login_user", "The sign-in gave no valid e-mail address.");
        State.Customer customer = c.store.state.customer(email);
        if (customer == null) {
            customer = new State.Customer();
            customer.email = email;
            c.store.state.customers.put(email.toLowerCase(), customer);
        }
        customer.guest = false;
        customer.social = true;
        if (customer.firstName.isEmpty()) customer.firstName = str(details, "first_name").trim();
        if (customer.lastName.isEmpty()) customer.lastName = str(details, "last_name").trim();
        return signedIn(c, customer, "login_user", "Welcome, " + name(customer) + ".");
    }

    static Object registrationForm(StoreServer.Call c) {
        JsonObject signup = c.store.data.getAsJsonObject("signup");
        JsonObject answer = StoreServer.success("");
        answer.add("signup_details", obj("titles", signup.get("titles")));
        answer.addProperty("password", str(signup, "password"));
        return answer;
    }

    /** Why a new password cannot be used, or null. */
    static String passwordProblem(StoreServer.Call c, String password) {
        int minimum = (int) Shop.num(c.store.data.getAsJsonObject("signup"), "password_min_length");
        return password.length() < minimum ? "The password needs at least " + minimum + " characters." : null;
    }

    static Object register(StoreServer.Call c) {
        JsonElement signup = c.json("signup");
        JsonObject form = signup == null ? new JsonObject() : signup.getAsJsonObject();
        String email = str(form, "email").trim();
        String password = str(form, "password");
        State.Customer existing = c.store.state.customer(email);
        String problem = null;
        if (str(form, "first_name").trim().isEmpty() || str(form, "last_name").trim().isEmpty()) problem = "Enter your first and last name.";
        else if (!validEmail(email)) problem = "Enter a valid e-mail address.";
        else if (existing != null && !existing.guest) problem = "An account is already registered with " + email + ". Please log in.";
        else if (!str(c.store.data.getAsJsonObject("signup"), "password").equalsIgnoreCase("no")) problem = passwordProblem(c, password);
        if (problem != null) return refused("signup_user", problem);
        State.Customer customer = existing != null ? existing : new State.Customer();
        customer.email = email;
        customer.guest = false;
        customer.password = password;
        customer.firstName = str(form, "first_name").trim();
        customer.lastName = str(form, "last_name").trim();
        customer.title = str(form, "title");
        customer.dob = str(form, "dob");
        c.store.state.customers.put(email.toLowerCase(), customer);
        if (str(form, "is_seller").equals("1") && flag(Shop.settings(c), "seller_registration")) SellerApi.open(c, customer);
        return signedIn(c, customer, "signup_user", "Your account was created. Welcome, " + name(customer) + ".");
    }

    static Object guest(StoreServer.Call c) {
        String email = c.param("email").trim();
        if (!validEmail(email)) return StoreServer.failure("Enter a valid e-mail address.");
        if (!Shop.flag(Shop.settings(c), "guest_checkout")) return StoreServer.failure("Please log in or sign up to check out.");
        State.Customer customer = c.store.state.customer(email);
        if (customer != null && !customer.guest) return StoreServer.failure("An account is already registered with " + email + ". Please log in.");
        if (customer == null) {
            customer = new State.Customer();
            customer.email = email;
            customer.guest = true;
            c.store.state.customers.put(email.toLowerCase(), customer);
        }
        State.Cart cart = CartApi.sessionCart(c);
        if (cart != null) customer.cartId = cart.id;
        JsonObject answer = StoreServer.success("You are checking out as " + email + ".");
        answer.addProperty("session_data", cart != null ? cart.id : "");
        return answer;
    }

    static Object forgotPassword(StoreServer.Call c) {
        String email = c.param("email").trim();
        State.Customer customer = c.store.state.customer(email);
        if (!validEmail(email)) return StoreServer.failure("Enter a valid e-mail address.");
        if (customer == null || customer.guest) return StoreServer.failure("No account is registered with " + email + ".");
        return StoreServer.success("A link to reset your password was sent to " + email + ".");
    }

    static Object updateProfile(StoreServer.Call c) {
        State.Customer customer = customer(c);
        JsonElement info = c.json("personal_info");
        JsonObject form = info == null ? new JsonObject() : info.getAsJsonObject();
        if (customer == null || customer.guest) return StoreServer.failure("Log in to change your details.");
        if (str(form, "first_name").trim().isEmpty() || str(form, "last_name").trim().isEmpty()) {
            return StoreServer.failure("Enter your first and last name.");
        }
        if (!customer.password.equals(str(form, "password"))) return StoreServer.failure("The current password is not correct.");
        String newPassword = str(form, "new_password");
        if (!newPassword.isEmpty()) {
            if (!newPassword.equals(str(form, "cnfrm_password"))) return StoreServer.failure("The new passwords do not match.");
            String problem = passwordProblem(c, newPassword);
            if (problem != null) return StoreServer.failure(problem);
            customer.password = newPassword;
        }
        customer.firstName = str(form, "first_name").trim();
        customer.lastName = str(form, "last_name").trim();
        if (!str(form, "title").isEmpty()) customer.title = str(form, "title");
        return StoreServer.success("Your details were saved.");
    }
}
