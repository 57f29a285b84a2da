/*
 * The stand-in school server's API for password recovery, security questions, password change and the Me tab (personal centre, avatar, linked parents, feedback) (see SchoolServer).
 */
package school;

class AccountEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
