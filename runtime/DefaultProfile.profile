<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<!-- p2's profile of the installation, on which the update console commands (037) work; run.sh and it/'s Program
     write it once into the p2 data area with the product's version, the install area and the time filled in -->
<profile id='DefaultProfile' timestamp='@TIMESTAMP@'>
  <properties>
    <property name='org.eclipse.equinox.p2.installFolder' value='@INSTALL@'/>
    <property name='org.eclipse.equinox.p2.roaming' value='true'/>
  </properties>
  <units>
    <unit id='com.ibm.cfs.product' version='@VERSION@'>
      <provides><provided namespace='org.eclipse.equinox.p2.iu' name='com.ibm.cfs.product' version='@VERSION@'/></provides>
      <requires><required namespace='org.eclipse.equinox.p2.iu' name='com.ibm.cfs.update.console' range='[@VERSION@,@VERSION@]'/></requires>
    </unit>
    <unit id='com.ibm.cfs.update.console' version='@VERSION@'>
      <provides><provided namespace='org.eclipse.equinox.p2.iu' name='com.ibm.cfs.update.console' version='@VERSION@'/></provides>
    </unit>
  </units>
  <iusProperties>
    <iuProperties id='com.ibm.cfs.product' version='@VERSION@'>
      <properties>
        <property name='org.eclipse.equinox.p2.type.root' value='true'/>
        <property name='org.eclipse.equinox.p2.internal.inclusion.rules' value='STRICT'/>
      </properties>
    </iuProperties>
  </iusProperties>
</profile>
