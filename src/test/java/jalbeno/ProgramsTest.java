/*
 * Drives the sample programs through their main methods, captures what they print and checks ids,
 * class names and values in that text with regexes, and adds one direct facade test. run swaps the
 * standard streams, find pulls one captured number out, and assertIdLifeCycle holds the checks
 * shared by the local and RMI id life-cycle programs. The RMI test starts the server in this JVM
 * and waits for its binding before any client runs.
 */
package jalbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.Naming;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.ConfigurationFacade;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.ParameterBase;
import org.lsst.ccs.config.ParameterConfiguration;
import org.lsst.ccs.config.ParameterDescription;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.dao.hibernate.HibernateDAO;
import org.lsst.ccs.config.remote.ConfigurationServer;

/** Runs each program as it is started, and checks what it prints. */
public class ProgramsTest {

    interface Program {
        /**
         * Matches the static main signature, so a method reference such as TstTiming::main fits.
         */
        void main(String[] args) throws Exception;
    }

    /** What the program printed, standard output then standard error. */
    static String run(Program program) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Autoflush, so each println lands in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(errors, true));
        try {
            program.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Echoes the capture so it still shows in the test log.
        out.print(printed);
        err.print(errors);
        // Joins both streams into one string, so a pattern can match either.
        return printed + "\n" + errors;
    }

    static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("no match for " + regex, matcher.find());
        // Returns group 1 of the first match only; later matches are ignored.
        return matcher.group(1);
    }

    static void assertIdLifeCycle(String out) {
        // The id a description got when first registered must be the one it still has as a ghost,
        // and a new registration must get a different id.
        String id = find("side effect -> id is : (\\d+)", out);
        // The alternation accepts either of two printed labels for the same id.
        assertEquals(id, find("(?:\nid is|should be a ghost \\?) : (\\d+)", out));
        assertNotEquals(id, find("new id is : (\\d+)", out));
        assertEquals(id, find("history : GhostSubsystemDescription\\[id=(\\d+)", out));
        // Fails if any printed line ends with an end date of 0.
        assertFalse(out.contains("| end date=0\n"));
        assertEquals(id, find("old id is : (\\d+)", out));
        assertTrue(out.contains("test ok not created"));
        assertTrue(out.contains("TEST OK : level inconsistency detected"));
        // Printed as PastParameterConfiguration means the discriminator found their profile's end
        // timestamp set.
        find("deprecated configuration :PastParameterConfiguration\\[id=\\d+ (component//param2) ", out);
        find("deprecated configuration :PastParameterConfiguration\\[id=\\d+ (component//param3) ", out);
        assertFalse(out.contains("TEST FAILED") || out.contains("illegal creation"));
        assertTrue(out.contains("THE END"));
    }

    @Test
    public void idLifeCycle() throws Exception {
        String out = run(TstIDlifeCycle::main);
        assertIdLifeCycle(out);
        // The split count minus one counts occurrences: "a X b X c X d" splits into 4 pieces,
        // giving 3.
        assertEquals(3, out.split("\tdeprecated:PastConfigProfile").length - 1);
        assertFalse(out.contains("subsEnddate =0") || out.contains("test failed"));
    }

    @Test
    public void timing() throws Exception {
        String out = run(TstTiming::main);
        String first = find(" registered profile :ConfigProfile\\[id=(\\d+)", out);
        // The first profile keeps its id after deprecation and is then read as PastConfigProfile,
        // while the next one is a new, current row.
        assertEquals(first, find("previous registered profile :PastConfigProfile\\[id=(\\d+)", out));
        assertEquals(first, find("at date registered profile :PastConfigProfile\\[id=(\\d+)", out));
        assertNotEquals(first, find("next registered profile :ConfigProfile\\[id=(\\d+)", out));
    }

    @Test
    public void engineeringMode() throws Exception {
        String out = run(TstEngineeringMode1::main);
        assertTrue(out.contains("modified value should be 400 : 400"));
        assertTrue(out.contains("value was 300"));
    }

    /** Both clients, twice, against the server started by its own main. */
    @Test
    public void rmiClients() throws Exception {
        Thread server = new Thread(() -> {
            try {
                ConfigurationServer.main(new String[0]);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });
        // Daemon, so the server's endless join cannot keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
        for (int tries = 0;; tries++) {
            try {
                Naming.lookup("rmi://localhost/config_server");
                break;
            } catch (Exception notYetBound) {
                // 600 tries 100 ms apart give the server about a minute to bind.
                assertTrue(tries < 600);
                Thread.sleep(100);
            }
        }
        // The second pass runs against a store that still holds the first pass's data.
        for (int i = 0; i < 2; i++) {
            assertIdLifeCycle(run(TstRMIClient1::main));
            assertTrue(run(TstRMIEngineeringMode1::main).contains("modified value should be 400 : 400"));
        }
    }

    @Test
    public void lookupsWithNothingToFind() {
        ConfigurationFacade facade = new ConfigurationFacade(new HibernateDAO());
        SubsystemDescription description = Factories.createRawSubsystemDescription("s", "", "u", "1", "", DataFlavour.DUMMY_TEXT);
        ParameterDescription parameter = Factories.createParameterDescription(new ParameterBase("c", "", "p", "int", "1"), "", "p", "", "", 1);
        description.addParameterDescriptions(new ParameterDescription[]{parameter});
        facade.registerSubsystemDescription(description);
        ConfigProfile profile = Factories.createRawConfigProfile(description, "n", "t", "u", 1);
        profile.addParameterConfigurations(new ParameterConfiguration[]{Factories.createParameterConfiguration(parameter, "2")});
        facade.registerConfigProfile(profile);
        long start = System.currentTimeMillis();
        // With a single registered profile, the test expects null from each of these lookups.
        assertNull(facade.getConfigRunningAt("s", start));
        assertNull(facade.getNext(profile));
        assertNull(facade.getPrevious(profile));
        profile.temporaryChangeConfigurationValue(parameter, start + 10, "3", false);
        // The path of ParameterBase("c", "", "p") is "c//p"; the test expects the starting "2"
        // before the change time start + 10 and "3" from that time on.
        assertEquals("2", profile.getValueAt("c//p", start));
        assertEquals("3", profile.getValueAt("c//p", start + 10));
    }
}
