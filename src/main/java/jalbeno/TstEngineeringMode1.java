/*
 * Runs an engineering-mode scenario against a local ConfigurationFacade over a HibernateDAO. It
 * registers a subsystem description with two parameters, a profile giving them values and a run of
 * that profile, then registers a copy as the engineering profile with a later run. Two timed
 * changes to param2 on the copy bracket a marked time, and the end asks which profile ran at that
 * time and prints param2 there. Every run and change is stamped when it is made, so the order of
 * the steps decides what the final lookups find.
 */
package jalbeno;

import java.util.Date;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.ConfigurationFacade;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.DeprecationListener;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.ParameterBase;
import org.lsst.ccs.config.ParameterConfiguration;
import org.lsst.ccs.config.ParameterDescription;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.dao.hibernate.HibernateDAO;

public class TstEngineeringMode1 {

    public static void main(String[] args) throws Exception {
        HibernateDAO dao = new HibernateDAO();
        // Unlike the RMI clients, no results are reassigned here; the objects passed in are used
        // afterwards as they stand.
        ConfigurationFacade facade = new ConfigurationFacade(dao);
        // The listener only prints, to show which objects the facade deprecates during the run.
        facade.setDeprecationListener(new DeprecationListener() {
            public void subsystemDeprecating(SubsystemDescription subsystemDescription) {
                System.out.println(".........deprecating subsystem description : " + subsystemDescription);
            }

            public void configProfileDeprecating(ConfigProfile configProfile) {
                System.out.println(".........deprecating config profile : " + configProfile);
            }
        });

        // registering a subsystem

        SubsystemDescription subsystemDescription = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);
        ParameterBase base2 = new ParameterBase("component", "", "param2", "java.lang.Integer", "100");
        ParameterBase base3 = new ParameterBase("component", "", "param3", "java.lang.Double", "-0.1");
        ParameterDescription description2 = Factories.createParameterDescription(base2, "descr", "p2", "", "", 5);
        ParameterDescription description3 = Factories.createParameterDescription(base3, "descr", "p3", "", "", 5);

        subsystemDescription.addParameterDescriptions(new ParameterDescription[]{description2, description3});

	System.out.println("---> registering a subsystem");        
        // Registration sets the id and start timestamp on the object passed in, and first ends any
        // current description with the same name and tag; the listener prints such an ending.
        facade.registerSubsystemDescription(subsystemDescription);

	// now registering a profile and editing it

	ConfigProfile profile1 = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "smith", 5);        
	ParameterConfiguration config2 = Factories.createParameterConfiguration(description2, "200");
	ParameterConfiguration config3 = Factories.createParameterConfiguration(description3, "0.1");

	profile1.addParameterConfigurations(new ParameterConfiguration[]{config2, config3});
	// The facade reloads the description by id and refuses the profile if it is missing or ended,
	// so the description has to be registered first; the profile is then pointed at the stored
	// description, which the next print shows.
	facade.registerConfigProfile(profile1);

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());
	

	// Records that profile1 with tag "tag" runs from now on; the lookup by time at the end depends
	// on the runs registered here.
	facade.registerRun("mySubsystem", "profile1", "tag", System.currentTimeMillis());


	// now we copy it temporaly for engineering mode

	ConfigProfile engProfile = Factories.copyProfile(profile1, "engProfile1","abel",5,true);
	facade.registerConfigProfile(engProfile);

	// This run starts after profile1's, and the timestamp taken below is later still.
	facade.registerRun("mySubsystem", "engProfile1", "engineering", System.currentTimeMillis());

	
	Thread.sleep(5);
	engProfile.temporaryChangeConfigurationValue(config2, System.currentTimeMillis(),"300",false);

	
	Thread.sleep(10);
	// time is taken 10 ms after the "300" change and 10 ms before the "400" change, so the lookup
	// below probes the value between the two.
	long time = System.currentTimeMillis();
	System.out.println("TIME -> "+time);

	Thread.sleep(10);
	engProfile.temporaryChangeConfigurationValue(config2, System.currentTimeMillis(),"400",false);

	ConfigProfile taggedVersion = Factories.copyProfile(engProfile, "high wind","abel",5,false);

	facade.registerConfigProfile(taggedVersion);

	// This run starts after time, and getConfigRunningAt only considers runs whose start is not
	// after the time asked, so it has no effect on the lookup at the end.
	facade.registerRun("mySubsystem", "profile2", "high wind", System.currentTimeMillis());

	// fetch compares getPath strings and returns the copy's first configuration with the same path
	// as base2, or null when there is none.
	ParameterConfiguration config2B = taggedVersion.fetch(base2);
	System.out.println("modified value should be 400 : "+config2B.getValue());


	System.out.println(" engineering profile"+engProfile);
	System.out.println(" new tagged profile"+taggedVersion);
	

	// A null result is reported as not found below.
	ConfigProfile running = facade.getConfigRunningAt("mySubsystem", time);

	// getConfigRunningAt takes the run with the latest start not after time, the engProfile1 run
	// here, and then the version of that profile and tag whose start is not after time and whose
	// end is 0 or later; null comes back when either lookup finds nothing.
	if (running!=null){
	    // The empty part between the two slashes lines up with the empty second field of base2:
	    // "component" + "/" + "" + "/" + "param2".
	    String aVal = running.getValueAt("component//param2", time); 
	    // getValueAt gives null when the profile has no configuration with that path, and null is
	    // then printed.
	    System.out.println("at "+new Date(time)+"value was "+aVal);
	}
	else {
	    System.out.println("value not found"); 
	}
	
    }	
}
