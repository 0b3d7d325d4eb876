/* Backend stand-in: members: verification codes, register, passwords, nickname, avatar upload. */
package stubserver;

public final class AccountApi {
    private AccountApi() {
    }

    public static void register() {
    }
}
