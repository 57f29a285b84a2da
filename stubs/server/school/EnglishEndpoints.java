/*
 * The stand-in school server's API for the English library, assigned exercises, class score, honor roll and daily tasks (see SchoolServer).
 */
package school;

class EnglishEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
