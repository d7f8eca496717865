package com.solmevo.r01f.mapping.test;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xml.marshalling.XOManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Test {

    public static void main(String[] args) {
        try {
            System.out.println("INICIO");
            Node nodo = (Node) XOManager.getObject("D:/tools/workspaces/r01/r01mClasses/html/datos/r01mIndexableObjectsMapping.xml","<?xml version='1.0' encoding='ISO-8859-1'?><content oid='r01dlc0118f0903b4a1311006324d13d8e8830c22' objectType='0'><boosting>1</boosting><presentationInPortal portal='r33' page='2273x'/><storage><server oid='ejld003'><path>//iwmnt/</path><name><es>Gestor Contenidos LOCAL (ejld003)</es><eu>e_Gestor Contenidos LOCAL (ejld003)</eu></name></server><workArea oid='wreclg1'><path>//iwmnt/euskadiplus/main/r01_euskadi_cont_loc/WORKAREA/wreclg1/</path><name><es>wreclg1 - Contenidos 1</es><eu>wreclg1 - Contenidos 1</eu></name></workArea><area oid='r01_euskadi_cont_loc'><path>//iwmnt/euskadiplus/main/r01_euskadi_cont_loc/</path><name><es>Contenidos (LOCAL)</es><eu>e_Contenidos (LOCAL)</eu></name></area><dataStore oid='euskadiplus'><path>//iwmnt/euskadiplus/</path><name><es>Euskadi+ (Local)</es><eu>e_Euskadi+ (Local)</eu></name></dataStore></storage><structureCatalogs><structureCatalog labelOid='r01e07D1F29998E94F29286B9E35DFB83E7D5B6CC96D' labelRoleInStructure='1' structureOid='r01eBE650C4AC780EC08CFAA2D310A6BE7C724828892' labelNumericId='5400'><terms><term lang='es'><termText><![CDATA[Territorio Histórico]]></termText></term><term lang='en'><termText><![CDATA[Historic Territory]]></termText></term><term lang='eu'><termText><![CDATA[Lurralde Historikoa]]></termText></term></terms></structureCatalog><structureCatalog labelOid='r01e44B373BDE93F8CA2CFCFBBDD395DC1EEF9897F39' labelRoleInStructure='2' structureOid='r01e86B29D9E20FFD2C083B2AAA12C691B1C82BB497A' labelNumericId='5251'><terms><term lang='es'><termText><![CDATA[Población]]></termText></term><term lang='en'><termText><![CDATA[Population]]></termText></term><term lang='eu'><termText><![CDATA[Biztanleria ]]></termText></term></terms></structureCatalog><structureCatalog labelOid='r01e6A97565E12F2457351927F9B84437D86D5522761' labelRoleInStructure='1' structureOid='r01eBE650C4AC780EC08CFAA2D310A6BE7C724828892' labelNumericId='5399'><terms><term lang='es'><termText><![CDATA[Comunidad Autonoma de Euskadi]]></termText></term><term lang='en'><termText><![CDATA[Autonomous Community of the Basque Country]]></termText></term><term lang='eu'><termText><![CDATA[Euskal Autonomia Erkidegoa]]></termText></term></terms></structureCatalog><structureCatalog labelOid='r01e7CF40CD9241E5201FEF5AF4EBF424355085637E1' labelRoleInStructure='1' structureOid='r01eBE650C4AC780EC08CFAA2D310A6BE7C724828892' labelNumericId='5401'><terms><term lang='es'><termText><![CDATA[Comarcal]]></termText></term><term lang='en'><termText><![CDATA[District]]></termText></term><term lang='eu'><termText><![CDATA[Eskualdekoa]]></termText></term></terms></structureCatalog></structureCatalogs><rispContentRelativePaths><rispDocument type='zip'><url><![CDATA[/ejie_test_tpl.zip]]></url><size>0</size></rispDocument><rispDocument type='xml'><url><![CDATA[/ejie_test_tpl-idxContent.xml]]></url><size>6343</size></rispDocument></rispContentRelativePaths><editURLs><es><![CDATA[/r01dContentManagerWar/r01dLoadAdminContent.jsp?oid=r01dlc0118f0903b4a1311006324d13d8e8830c22]]></es><eu><![CDATA[/r01dContentManagerWar/r01dLoadAdminContent.jsp?oid=r01dlc0118f0903b4a1311006324d13d8e8830c22]]></eu></editURLs><documents><document oid='r01dlc0118f0928d141311006cad148f717d58582' objectType='1'><dataFiles><dataFile metaDataContainer='true' mainDataFile='true' oid='r01dlc0118f092eb8f1311006783b3eb9b8a01dfa' objectType='2'><publishedContentRelativePath>estadistica/ejie_test_tpl/es_doc1/data/es_r01dlc0118f092eb8f1311006783b3eb9b8a01dfa</publishedContentRelativePath><metaDataList><metaData metaDataType='Date' metaDataOid='statisticDiffusionDate'><metaDataValueDescription><es>Fecha de Difusión de la Estadística</es><eu>Difusio data</eu></metaDataValueDescription><metaDataValue><![CDATA[27/03/2008]]></metaDataValue><metaDataName><es>Fecha de Difusión</es><eu>Difusio data</eu></metaDataName></metaData><metaData metaDataType='Integer' metaDataOid='statisticOfficiality'><metaDataValueDescription><es>Oficialidad</es><eu>Ofizialtasuna</eu></metaDataValueDescription><metaDataValue><![CDATA[28]]></metaDataValue><metaDataName><es>Oficialidad</es><eu>Ofizialtasuna</eu></metaDataName></metaData></metaDataList><defaultTemplateGeneratedFileDocumentRelativePath>file1.html</defaultTemplateGeneratedFileDocumentRelativePath><editURLs><es><![CDATA[/iw-cc/command/iw.ccpro.launch_edit_form?vpath=//ejld003/euskadiplus/main/r01_euskadi_cont_loc/WORKAREA/wreclg1/templatedata/editorial/estadistica/data/es_r01dlc0118f092eb8f1311006783b3eb9b8a01dfa]]></es><eu><![CDATA[/iw-cc/command/iw.ccpro.launch_edit_form?vpath=//ejld003/euskadiplus/main/r01_euskadi_cont_loc/WORKAREA/wreclg1/templatedata/editorial/estadistica/data/es_r01dlc0118f092eb8f1311006783b3eb9b8a01dfa]]></eu></editURLs><generatedFilesDocumentRelativePaths><estadistica>main:file1.html</estadistica></generatedFilesDocumentRelativePaths><internalName>file1</internalName><dataCaptureTemplate>estadistica</dataCaptureTemplate><description><![CDATA[]]></description><workAreaRelativePath>templatedata/editorial/estadistica/data/es_r01dlc0118f092eb8f1311006783b3eb9b8a01dfa</workAreaRelativePath><createDate>27/03/2008 [15:10:03:264]</createDate><name><![CDATA[file1]]></name><author>R01D-1</author></dataFile></dataFiles><depthLevel></depthLevel><approvalStatus>1</approvalStatus><contentRelativePath>es_doc1</contentRelativePath><editURLs><es><![CDATA[/r01dContentManagerWar/r01dLoadAdminContent.jsp?oid=r01dlc0118f0903b4a1311006324d13d8e8830c22]]></es><eu><![CDATA[/r01dContentManagerWar/r01dLoadAdminContent.jsp?oid=r01dlc0118f0903b4a1311006324d13d8e8830c22]]></eu></editURLs><language>es</language><internalName>doc1</internalName><description><![CDATA[Documento]]></description><workAreaRelativePath>estadistica/ejie_test_tpl/es_doc1</workAreaRelativePath><createDate>27/03/2008 [15:09:39:000]</createDate><name><![CDATA[documento para testear la generación de una tpl]]></name><author>R01D-1</author></document></documents><typo numericId='1080080'><family oid='estadisticas' numericId='8'><name><es>Estadisticas</es><eu>Estatistikak</eu></name></family><type oid='estadistica' numericId='80'><name><es>Estadística</es><eu>Estatistika</eu><en>Statistics</en></name><searchTerms><es>Estadística,Sondeo,Prospectiva,Encuesta</es><eu>Estatistika, Zundaketa, Prospektiba, Inkesta</eu></searchTerms></type><cluster oid='euskadi' numericId='1'><name><es>Contenidos de Euskadi.net</es><eu>Euskadi.neteko edukiak</eu></name></cluster></typo><internalName>ejie_test_tpl</internalName><responsible>ejie - jdoe</responsible><workAreaRelativePath>estadistica/ejie_test_tpl</workAreaRelativePath><createDate>27/03/2008 [15:07:06:000]</createDate><name><![CDATA[ejie_test_tpl]]></name><newnessUntilDate>27/03/2008 [00:00:00:000]</newnessUntilDate><author>R01D-1</author></content>");
            System.out.println("HECHO");

        } catch (Exception ex) {
            System.out.println(ex);
            R01FLog.to("r01f.test").fine("Exception : " + ex.toString());
        }
    }


    public static String _loadFile(String filePath) {
        String text = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            StringBuffer sb = new StringBuffer();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            text = sb.toString();
        } catch (IOException ioEx) {
            R01FLog.to("r01f.test").fine("Error de IO: " + ioEx.toString());
        }
        return text;
    }

}
