-- Cabinet tables and sequences. CreateCabinet runs this file split on semicolons, one statement at a time.

CREATE TABLE PDBCabinet (
	CabinetName		varchar(255),
	CabinetType		char(1),
	SecurityLevel		integer,
	VersionFlag		char(1),
	FTSEnabled		char(1),
	BuildVersion		varchar(64),
	EnableDataSecurity	char(1),
	FlexibilityCount	integer,
	EncrFlexibilityCount	varchar
);

CREATE TABLE PDBLicense (
	PasswordAlgorithm	varchar(64),
	PwdSensitivity		char(1)
);

CREATE TABLE PDBEvaluationInfo (
	CabinetCreationDate	timestamp,
	EncrCabinetCreationDate	varchar,
	LicenseType		char(1),
	EncrLicenseType		varchar,
	NoOfTrailDays		integer,
	EncrNoOfTrailDays	varchar
);

CREATE SEQUENCE ApplicationId;

CREATE TABLE PDBApplicationLicenseDetails (
	ApplicationIndex		integer,
	ApplicationName			varchar(255),
	EncrApplicationName		varchar,
	DefaultApplication		char(1),
	ClientName			varchar(255),
	MaxNoOfUTypeUsers		integer,
	EncrMaxNoOfUTypeUsers		varchar,
	MaxNoOfFixedUsers		integer,
	EncrFixedUsers			varchar,
	ConcurrentNoOfUTypeUsers	integer,
	EncrConcurrentNoOfUTypeUsers	varchar,
	MaxNoOfSTypeUsers		integer,
	EncrMaxNoOfSTypeUsers		varchar,
	ConcurrentNoOfSTypeUsers	integer,
	EncrConcurNoOfSTypeUsers	varchar,
	MaxNoOfExternalPortalUsers	integer,
	EncrMaxNoOfExternalPortalUsers	varchar,
	ConncurrentNoOfExtPortalUsers	integer,
	EncrConncurNoOfExtPortalUsers	varchar,
	MaxNoOfInternalPortalUsers	integer,
	EncrMaxNoOfInternalPortalUsers	varchar,
	ConncurrentNoOfIntPortalUsers	integer,
	EncrConncurNoOfIntPortalUsers	varchar,
	DefaultSTypeUsers		integer,
	EncrDefaultSTypeUsers		varchar,
	EnvironmentType			varchar(64),
	EncrEnvironmentType		varchar
);

CREATE SEQUENCE PatchSeq;

CREATE TABLE PDBPatchDetails (
	PatchId			integer,
	PatchName		varchar(255),
	PatchReleasedDate	timestamp,
	PatchApplicationDate	timestamp,
	PatchContents		varchar,
	PatchDescription	varchar
);

CREATE TABLE PDBUser (
	UserIndex		integer,
	UserName		varchar(255),
	Password		bytea,
	PasswordSaltOrKey	varchar(255),
	PasswordAlgorithm	varchar(64),
	Locale			varchar(32) DEFAULT 'en_US'
);

CREATE TABLE UserSecurity (
	UserIndex		integer,
	UserLocked		char(1),
	LoggedInAttempts	integer,
	LastUnlockTime		timestamp
);

CREATE TABLE PDBConnection (
	UserIndex		integer,
	RandomNumber		integer,
	HostName		varchar(255),
	UserLoginTime		timestamp,
	AccessDateTime		timestamp,
	UserType		char(1),
	ApplicationName		varchar(255),
	ApplicationInfo		varchar(255)
);

CREATE SEQUENCE FolderId;

CREATE TABLE PDBFolder (
	FolderIndex		integer,
	ParentFolderIndex	integer,
	Name			varchar(255),
	Owner			integer,
	CreatedDatetime		timestamp,
	RevisedDateTime		timestamp,
	AccessedDateTime	timestamp,
	DataDefinitionIndex	integer,
	AccessType		char(1),
	ImageVolumeIndex	integer,
	FolderType		char(1),
	FolderLock		char(1),
	LockByUser		varchar(255),
	Location		char(1),
	DeletedDateTime		timestamp,
	EnableVersion		char(1),
	ExpiryDateTime		timestamp,
	Comment			varchar(255),
	UseFulData		varchar(255),
	ACL			varchar,
	FinalizedFlag		char(1),
	FinalizedDateTime	timestamp,
	FinalizedBy		integer,
	ACLMoreFlag		char(1),
	MainGroupId		integer,
	EnableFTS		char(1),
	LockMessage		varchar(255),
	FolderLevel		integer,
	Hierarchy		varchar,
	OwnerInheritance	char(1),
	EnableSecure		char(1),
	RevisedBy		integer,
	OwnerType		char(1),
	ESTimeStamp		timestamp,
	ESIndexTime		varchar(64),
	ESFlag			char(1)
);

CREATE TABLE PDBDocument (
	DocumentIndex		integer,
	Name			varchar(255),
	DocumentLock		char(1),
	LockByUser		varchar(255),
	CheckOutStatus		char(1)
);

CREATE TABLE PDBDocumentContent (
	ParentFolderIndex	integer,
	DocumentIndex		integer,
	RefereceFlag		char(1)
);

CREATE TABLE PDBDocumentVersion (
	DocumentIndex		integer,
	VersionNumber		numeric(10, 1),
	LockByUser		integer
);

CREATE TABLE PDBForm (
	FormIndex		integer,
	LockByUser		integer
);

CREATE TABLE PDBFoldDocLockStatus (
	FoldDocIndex		integer,
	FoldDocFlag		char(1),
	LockedDatetime		timestamp
);

CREATE TABLE PDBGroup (
	GroupIndex		integer,
	GroupName		varchar(255)
);

CREATE TABLE PDBDictionary (
	KeywordIndex		integer,
	GroupIndex		integer,
	Keyword			varchar(255),
	AuthorizationFlag	char(1)
);

CREATE TABLE PDBDataDefinition (
	DataDefIndex		integer,
	DataDefName		varchar(255),
	DataDefComment		varchar(255)
);

CREATE TABLE PDBGlobalIndex (
	DataFieldIndex		integer,
	DataFieldName		varchar(255),
	DataFieldType		char(1),
	DataFieldLength		integer,
	GlobalOrDataFlag	char(1),
	Pickable		char(1),
	FieldSecureFlag		char(1)
);

CREATE TABLE PDBDataFieldsTable (
	DataDefIndex		integer,
	DataFieldIndex		integer,
	FieldAttribute		char(1),
	UsefulInfoFlag		char(1)
);

-- Values of the data class SYSTEM_CONFIG (index 1): the stored search and web-API configurations.
CREATE TABLE DDT_1 (
	FoldDocIndex		integer,
	FoldDocFlag		char(1),
	UniqueId		integer,
	Field_1			varchar(255),
	Field_2			varchar(255),
	Field_3			varchar(255),
	Field_4			text
);

CREATE SEQUENCE UpdateStatusId;

CREATE TABLE PDBUpdateStatus (
	UpdateStatusIndex	integer,
	UpdateType		varchar(64),
	StatusMessage		varchar,
	StartDateTime		timestamp,
	EndDateTime		timestamp,
	Status			varchar(64)
);

CREATE TABLE PDBKmsMaster (
	KmsServiceProvider	varchar(255),
	KmsServiceProviderDesc	varchar(255),
	KmsServiceTable		varchar(255),
	KmsServiceClass		varchar(255)
);

CREATE TABLE PDBKmsServiceProvider (
	PKM_KmsServiceProvider	varchar(255),
	Active			char(1)
);

CREATE SEQUENCE AmazonKMSIndex;

CREATE TABLE PDBAmazonKMS (
	AmazonKMSIndex		integer,
	MasterKeyId		varchar(2048),
	AccessKey		varchar(255),
	SecretKey		bytea,
	EndPointUrl		varchar(1024),
	EncryptedDataKeyId	varchar,
	Active			char(1),
	DataEncrBitLength	varchar(16)
);

CREATE TABLE PDBAmazonKMSData (
	AmazonKMSIndex		integer,
	KMSAmazonMasterIndex	integer,
	EncryptedDataKeyId	varchar,
	Active			char(1)
);

CREATE TABLE PDBDomainUser (
	UserName		varchar(255),
	DomainName		varchar(255),
	UserIndex		integer,
	DistinguishedName	varchar(1024)
);

CREATE TABLE PdbLdapXml (
	XmlName			varchar(255),
	DomainName		varchar(255),
	XmlContent		text
);
