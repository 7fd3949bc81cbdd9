-- Rows every cabinet starts with. CreateCabinet runs this file split on the tilde, one statement at a time.
INSERT INTO PDBUser (UserIndex, UserName) VALUES (1, 'Supervisor')
~
INSERT INTO PDBUser (UserIndex, UserName) VALUES (2, 'Supervisor2')
~
INSERT INTO PDBKmsMaster (KmsServiceProvider, KmsServiceProviderDesc, KmsServiceTable, KmsServiceClass) VALUES ('AMAZON-AWSKMS', 'Key Management Service', 'PDBAmazonKMS', 'com.garlevel.omni.jts.kms.impl.KeyManagementServiceAmzonImpl')
~
INSERT INTO PDBDataDefinition (DataDefIndex, DataDefName) VALUES (1, 'SYSTEM_CONFIG')
~
INSERT INTO PDBGlobalIndex (DataFieldIndex, DataFieldName, DataFieldType) VALUES (1, 'CriterionName', 'S'), (2, 'CriterionType', 'S'), (3, 'CriterionCategory', 'S'), (4, 'ConfigXML', 'T')
~
INSERT INTO PDBDataFieldsTable (DataDefIndex, DataFieldIndex) VALUES (1, 1), (1, 2), (1, 3), (1, 4)
