/*
 * Connects over RMI to a configuration service and registers a subsystem description with two
 * parameters. It then registers a profile that sets values for both parameters, and copies that
 * profile into a second profile. It applies two timed temporary changes to one parameter of the
 * copy, copies the result again under a new name, registers it, and prints the parameter value it
 * holds.
 */
package jalbeno;

import java.rmi.Naming;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.ParameterBase;
import org.lsst.ccs.config.ParameterConfiguration;
import org.lsst.ccs.config.ParameterDescription;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.remote.ConfigurationService;

public class TstRMIEngineeringMode1 {


    public static void main(String[] args) throws Exception {
        // Naming.lookup uses the RMI registry on localhost at the default port 1099 and throws
        // NotBoundException if nothing is bound as "config_server".
        ConfigurationService facade = (ConfigurationService) Naming.lookup("rmi://localhost/config_server");

        // registering a subsystem

        SubsystemDescription subsystemDescription = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);
        ParameterBase base2 = new ParameterBase("component", "", "param2", "java.lang.Integer", "100");
        ParameterBase base3 = new ParameterBase("component", "", "param3", "java.lang.Double", "-0.1");
        ParameterDescription description2 = Factories.createParameterDescription(base2, "descr", "p2", "", "", 5);
        ParameterDescription description3 = Factories.createParameterDescription(base3, "descr", "p3", "", "", 5);

        subsystemDescription.addParameterDescriptions(new ParameterDescription[]{description2, description3});

	System.out.println("---> registering a subsystem");        
        // The service's returned description replaces the local one, and the next two lines look
        // up both descriptions in it, so the configurations built below refer to the returned
        // objects.
        subsystemDescription = (SubsystemDescription) facade.registerSubsystemDescription(subsystemDescription).getResult();
	description2 = subsystemDescription.fetch(description2);
	description3 = subsystemDescription.fetch(description3);

	// now registering a profile and editing it

	ConfigProfile profile1 = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "smith", 5);        
	ParameterConfiguration config2 = Factories.createParameterConfiguration(description2, "200");
	ParameterConfiguration config3 = Factories.createParameterConfiguration(description3, "0.1");

	profile1.addParameterConfigurations(new ParameterConfiguration[]{config2, config3});
	profile1 = (ConfigProfile) facade.registerConfigProfile(profile1).getResult();

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());
	

	//now we copy it temporaly for engineering mode
	ConfigProfile engProfile = Factories.copyProfile(profile1, "engProfile1","abel",5,true);
	engProfile =  (ConfigProfile) facade.registerConfigProfile(engProfile).getResult();

	
	// Each sleep makes the following currentTimeMillis reading a later millisecond, so the printed
	// TIME falls strictly between the "300" change and the "400" change.
	Thread.sleep(5);
	engProfile.temporaryChangeConfigurationValue(config2, System.currentTimeMillis(),"300",false);
	
	Thread.sleep(10);
	long time = System.currentTimeMillis();
	System.out.println("TIME -> "+time);

	Thread.sleep(10);
	engProfile.temporaryChangeConfigurationValue(config2, System.currentTimeMillis(),"400",false);

	ConfigProfile taggedVersion = Factories.copyProfile(engProfile, "high wind","abel",5,false);
	
	taggedVersion = (ConfigProfile) facade.registerConfigProfile(taggedVersion).getResult();


	// The parameter is looked up by its base; the "400" change is the later of the two, hence the
	// expected value.
	ParameterConfiguration config2B = taggedVersion.fetch(base2);
	System.out.println("modified value should be 400 : "+config2B.getValue());


	System.out.println(" engineering profile"+engProfile);
	System.out.println(" new tagged profile"+taggedVersion);
    }	
}
