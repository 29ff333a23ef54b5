/*
 * Runs the same life cycle checks as the local test, but against a ConfigurationService looked up
 * over RMI. Every registration result is unwrapped with getResult, cast back and put in place of
 * the local variable, so later calls and prints work on the objects the service returned rather
 * than on the ones built here. Ghosts and past entities are read by sending HQL strings to the
 * service. The profile level check runs on the local object before it is sent.
 */
package jalbeno;

import java.rmi.Naming;
import java.util.List;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.ParameterBase;
import org.lsst.ccs.config.ParameterConfiguration;
import org.lsst.ccs.config.ParameterDescription;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.remote.ConfigurationService;

public class TstRMIClient1 {


    public static void main(String[] args) throws Exception {
        // Needs a server already bound under this name in the RMI registry on localhost; the
        // lookup throws otherwise.
        ConfigurationService facade = (ConfigurationService) Naming.lookup("rmi://localhost/config_server");

        // registering a subsystem


        SubsystemDescription subsystemDescription = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);

	System.out.println("---> registering a subsystem");        
        // The returned object replaces the local one; the id read next and all later calls rely on
        // the registered instance.
        subsystemDescription = (SubsystemDescription) facade.registerSubsystemDescription(subsystemDescription).getResult();

	System.out.println("side effect -> id is : "+subsystemDescription.getId());
	long oldID = subsystemDescription.getId();

	System.out.println("---> now trying to re-register the same object (idempotent)");        
	// The result is kept again; the print shows what id comes back from a second registration.
	subsystemDescription = (SubsystemDescription) facade.registerSubsystemDescription(subsystemDescription).getResult();

	System.out.println("should be a ghost ? : "+subsystemDescription.getId());

	// The copy is made from whatever object the second registration returned.
	SubsystemDescription anotherDescription = Factories.createSubsystemDescriptionCopy(subsystemDescription);

	System.out.println("---> registering a copy subsystem");        
	// The copy is reassigned from the result as well, so getPrevious below is given the registered
	// copy.
	anotherDescription = (SubsystemDescription)  facade.registerSubsystemDescription(anotherDescription).getResult();
	System.out.println("new id is : "+anotherDescription.getId());

	System.out.println("---> getting the ghost subsystem");
	
	// oldID is put between quotes; for oldID 42 the query reads: from GhostSubsystemDescription
	// where id = '42'.
	String request = "from GhostSubsystemDescription where id = '" + oldID + '\'';
	// The result is a raw List; its first element is cast to SubsystemDescription, which throws
	// ClassCastException for any other type.
	List listGhosts = facade.simpleHQLRequest(request);
	// get(0) throws if no ghost matches oldID, which ends the run.
	SubsystemDescription ghost = (SubsystemDescription) listGhosts.get(0);
	System.out.println("history : "+ghost+"begin date="+ghost.getStartTimestamp()+"| end date="+ghost.getEndTimestamp());
 
	
	System.out.println("---> getting the ghost subsystem through previous");
	// Same history, reached from the copy instead of by query.
	SubsystemDescription anOldOne = facade.getPrevious(anotherDescription);
	System.out.println("old id is : "+anOldOne.getId());
	
	System.out.println("---> registering a profile");

	ConfigProfile profile1 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag", "smith", 5);        
	// From here on profile1 is the returned object, so the re-registration below sends the service
	// the id it assigned.
	profile1 = (ConfigProfile) facade.registerConfigProfile(profile1).getResult();

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());

      

	System.out.println("---> registering another profile");


	// Same profile name as profile1, told apart by the tag "tag2".
	ConfigProfile profile2 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag2", "smith", 5);        
	profile2 = (ConfigProfile) facade.registerConfigProfile(profile2).getResult();

	System.out.println(" registered profile :"+profile2+" --> "+profile2.getSubsystemDescription());


	System.out.println("---> re-registering a profile (idempotent)");

	profile1 = (ConfigProfile) facade.registerConfigProfile(profile1).getResult();

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());

	System.out.println("---> registering a copy profile");


	// Same name and tag as profile2, so this registers a copy of it.
	ConfigProfile profile3 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag2", "smith", 5);        
	profile3 = (ConfigProfile) facade.registerConfigProfile(profile3).getResult();

	System.out.println(" registered profile :"+profile3+" --> "+profile3.getSubsystemDescription());


	System.out.println("---> deprecates the copy profile");
	
	// Profiles are addressed by subsystem name, profile name and tag; the result is not used here.
	facade.deprecateConfigProfile("mySubsystem", "profile1", "tag2");

	 System.out.println("---> deprecates the subsystem description");

	// Deprecates the current description named mySubsystem with "" as its second field.
	facade.deprecateSubsystemDescription("mySubsystem","");

	List list = facade.simpleHQLRequest("from PastConfigProfile");
	for (Object obj: list){
	    // Each raw element is cast to ConfigProfile; its description comes with it, as @ManyToOne
	    // is fetched eagerly by default.
	    ConfigProfile profile = (ConfigProfile) obj;
	    System.out.println("\tdeprecated:"+profile+"subsEnddate ="+profile.getSubsystemDescription().getEndTimestamp());
	}


	// subsystemDescription still holds the object from the second registration, which the copy and
	// this deprecation have superseded.
	System.out.println("---> registering a profile with a deprecated  subsystem: "+subsystemDescription);
	try{
	    // Either creating or registering is expected to throw; the two error lines show which step
	    // got through.
	    ConfigProfile profile4 = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "smith", 5);        
	    System.err.println(" test failed: config profile created with deprecated object"+subsystemDescription);
	    profile4 = (ConfigProfile) facade.registerConfigProfile(profile4).getResult();
	    System.err.println(" test failed: illegal creation of configProfile"+subsystemDescription);
	}
	catch (Exception exc){
	    // An exception from creation, from the remote call or from the cast all end up here, and
	    // each counts as the expected refusal.
	    System.out.println("test ok not created :"+exc);
	}

	System.out.println("---> a new subsystem description with parameters");      

        SubsystemDescription subsystemDescription3 = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);
        ParameterBase base1 = new ParameterBase("component", "", "param1", "java.lang.String", "");
        ParameterBase base2 = new ParameterBase("component", "", "param2", "java.lang.Integer", "100");
        ParameterBase base3 = new ParameterBase("component", "", "param3", "java.lang.Double", "-0.1");
        // p1 uses 10 where profile5 and the other two parameters use 5; adding config1 alone is
        // expected to throw a level inconsistency.
        ParameterDescription description1 = Factories.createParameterDescription(base1, "descr", "p1", "", "", 10);
        ParameterDescription description2 = Factories.createParameterDescription(base2, "descr", "p2", "200", "", 5);
        ParameterDescription description3 = Factories.createParameterDescription(base3, "descr", "p3", "10.0", "", 5);

	subsystemDescription3.addParameterDescriptions(new ParameterDescription[]{description1, description2, description3});

	subsystemDescription3 = (SubsystemDescription) facade.registerSubsystemDescription(subsystemDescription3).getResult();

	System.out.println("registered subsystem : "+ subsystemDescription3);

	// Descriptions are fetched from the returned subsystem, so the configurations below refer to
	// its members rather than those built locally.
	description1 = subsystemDescription3.fetch(description1);
	description2 = subsystemDescription3.fetch(description2);
	description3 = subsystemDescription3.fetch(description3);


	System.out.println("---> a new profile with parameters");

	ConfigProfile profile5 = Factories.createRawConfigProfile(subsystemDescription3, "profile1", "tag5", "smith", 5);
        // config1 carries an empty value and is only used for the refused add below.
        ParameterConfiguration config1 = Factories.createParameterConfiguration(description1, "");
        ParameterConfiguration config2 = Factories.createParameterConfiguration(description2, "400");
        ParameterConfiguration config3 = Factories.createParameterConfiguration(description3, "0.0");

	// The check runs locally in ConfigProfile before anything is added: 10 > 5 throws, so profile5
	// holds no configuration when config2 and config3 are added.
	try {
	    profile5.addParameterConfigurations(new ParameterConfiguration[]{config1});// will not work
	    System.err.println("TEST FAILED: illegal level");
	}
	catch (Exception exc){
	    System.out.println("TEST OK : level inconsistency detected :"+exc);
	}

	// Only config2 and config3, both at level 5, are added.
	profile5.addParameterConfigurations(new ParameterConfiguration[]{config2,config3});

	System.out.println("paramconfig 2: "+config2);

	System.out.println("subsystem references :"+subsystemDescription3);

	// Registered with config2 and config3 only, after the refused add.
	profile5 = (ConfigProfile)  facade.registerConfigProfile(profile5).getResult(); 

	System.out.println("registered profile : "+profile5);

	
	
	// subsystemDescription3 was the last description registered under this name with "", and
	// profile5 is the profile registered on it.
	System.out.println("---> Deprecating a complete subsystem"); 

	facade.deprecateSubsystemDescription("mySubsystem","");

	// Lists the configurations moved to PastParameterConfiguration by the deprecation above.
	List list1 = facade.simpleHQLRequest("from PastParameterConfiguration");
	for (Object obj: list1){
	    System.out.println("\t deprecated configuration :"+obj); 
	}

	// No description in this run was created with "no Tag" in that position; the result is not
	// checked.
	facade.deprecateSubsystemDescription("mySubsystem","no Tag");

	System.out.println("THE END");
    }	
}
