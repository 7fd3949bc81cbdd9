-- Rows every cabinet starts with. CreateCabinet runs this file split on the tilde, one statement at a time.
INSERT INTO PDBUser (UserIndex, UserName) VALUES (1, 'Supervisor')
~
INSERT INTO PDBUser (UserIndex, UserName) VALUES (2, 'Supervisor2')
~
INSERT INTO PDBKmsMaster (KmsServiceProvider, KmsServiceProviderDesc, KmsServiceTable, KmsServiceClass) VALUES ('AMAZON-AWSKMS', 'AWS Key Management Service', 'PDBAmazonKMS', 'com.garlevel.omni.jts.kms.impl.KeyManagementServiceAmzonImpl')
