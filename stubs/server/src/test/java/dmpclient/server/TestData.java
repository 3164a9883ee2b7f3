package dmpclient.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A small data folder for the stand-in server: one definition, one plan, one study. */
final class TestData {

    static final String DEFINITION = "urn:dmp:definition:basic";
    static final String PLAN = "urn:dmp:plan:first";
    static final String STUDY = "urn:ddi:example.org:StudyUnit:study1.1.0.0";

    private TestData() {
    }

    static File fill(File folder) throws IOException {
        write(folder, "definitions/basic",
                "<Report xmlns='urn:dmpclient:xml:report:definition' xmlns:c='urn:dmpclient:xml:core'"
                + " id='" + DEFINITION + "' versionDate='2020-01-01T00:00:00Z'>"
                + "<c:Name lang='en'>Basic definition</c:Name>"
                + "<Field id='" + DEFINITION + ":title' representation='string'/></Report>");
        write(folder, "plans/first",
                "<Report xmlns='urn:dmpclient:xml:report' xmlns:c='urn:dmpclient:xml:core'"
                + " id='" + PLAN + "' versionDate='2020-01-01T00:00:00Z'>"
                + "<c:Name lang='en'>First plan</c:Name><Definition id='" + DEFINITION + "'/></Report>");
        write(folder, "studies/study1",
                "<StudyUnit xmlns='urn:dmpclient:ddi:3_1:studyunit' xmlns:r='urn:dmpclient:ddi:3_1:reusable'"
                + " urn='" + STUDY + "' versionDate='2020-01-01'>"
                + "<r:Citation><r:Title lang='en'>First study</r:Title></r:Citation></StudyUnit>");
        return folder;
    }

    private static void write(File folder, String path, String xml) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
