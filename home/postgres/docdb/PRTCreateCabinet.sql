-- Records a new cabinet: its PDBCabinet row (data security off), its PDBLicense row (case-sensitive
-- passwords hashed with p_PasswordAlgorithm) and its creation date. Returns 0.
-- The third, sixth and seventh parameters are not used here.
CREATE OR REPLACE FUNCTION PRTCreateCabinet(p_CabinetName varchar, p_CabinetType varchar, p_Param3 varchar,
	p_SecurityLevel integer, p_AutoVersion varchar, p_Param6 integer, p_Param7 varchar, p_FTSEnabled varchar,
	p_BuildVersion varchar, p_PasswordAlgorithm varchar)
RETURNS integer AS $$
BEGIN
	INSERT INTO PDBCabinet (CabinetName, CabinetType, SecurityLevel, VersionFlag, FTSEnabled, BuildVersion, EnableDataSecurity, FlexibilityCount)
		VALUES (p_CabinetName, p_CabinetType, p_SecurityLevel, p_AutoVersion, p_FTSEnabled, p_BuildVersion, 'N', 0);
	INSERT INTO PDBLicense (PasswordAlgorithm, PwdSensitivity) VALUES (p_PasswordAlgorithm, 'Y');
	INSERT INTO PDBEvaluationInfo (CabinetCreationDate) VALUES (now());
	RETURN 0;
END;
$$ LANGUAGE plpgsql;
