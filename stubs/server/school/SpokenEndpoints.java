/*
 * The stand-in school server's API for spoken homework: units, recordings upload and replay (see SchoolServer).
 */
package school;

class SpokenEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
