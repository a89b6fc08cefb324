// Part of the stand-in for the company's identity server (see IdentityServer): the data it starts
// with. Kept as a Java constant because stubs/ is a source root, so a data file beside it would not
// reach target/classes.
package identityserver;

/**
 * Holds the server's starting state as one JSON text: the company and its settings, its users with
 * their passwords and flags, applications, bookmarks, announcements, VPN accounts and version
 * information. Users, applications, bookmarks, announcements, invitations and vpnAccounts are
 * arrays, while appAccounts, networkApps and otpUsers are objects keyed by username, each holding
 * that user's list.
 */
final class SeedData {

    private SeedData() {
    }

    /**
     * One company, its users, and what they see after logging in. The company's contract runs
     * until expiredDate with status ENABLED. qrKeys maps the 8-character authKey of the company QR
     * link's answer to the key the app's native key lookup (utils/JzytJin.getValueData) gives
     * for it. A user an administrator created (needModifyPwd) must change the password given to
     * them at the first login. vpnAccounts are the accounts of the company's VPN gateway
     * (VpnGateway), apart from the users'.
     */
    static final String JSON = "{"
            + "\"company\": {"
            + "  \"enterpriseId\": \"xinghe\", \"enterpriseShortName\": \"星河科技\","
            + "  \"enterpriseFullName\": \"星河科技有限公司\", \"enterprisePhone\": \"010-00000000\","
            + "  \"email\": \"it@xinghe.example\", \"appKey\": \"xinghe-mobile\", \"appSecret\": \"s3cr3t-xinghe-mobile\","
            + "  \"loginType\": \"U_P\", \"pkiCode\": \"xinghe-pki\", \"expiredDate\": \"2099-12-31\", \"status\": \"ENABLED\","
            + "  \"showPKIMobile\": false, \"pwdPolicyType\": \"NORMAL\", \"passwordLength\": 8,"
            + "  \"usernamePolicy\": \"\", \"enabledOtpConfig\": true, \"algorithm\": \"SHA1\", \"period\": 30,"
            + "  \"enableRealName\": false, \"locked\": false"
            + "},"
            + "\"qrKeys\": {\"Xh7Qm2Ka\": \"xinghe-company-qr-key\"},"
            + "\"users\": ["
            + "  {\"userId\": \"10001\", \"username\": \"zhangsan\", \"password\": \"Zs@123456\", \"fullName\": \"张三\","
            + "   \"phone\": \"13800000001\", \"email\": \"zhangsan@xinghe.example\", \"admin\": false,"
            + "   \"idNumber\": \"110105199003070011\"},"
            + "  {\"userId\": \"10002\", \"username\": \"lisi\", \"password\": \"Ls@123456\", \"fullName\": \"李四\","
            + "   \"phone\": \"13800000002\", \"email\": \"lisi@xinghe.example\", \"admin\": true},"
            + "  {\"userId\": \"10009\", \"username\": \"demo\", \"password\": \"Demo@2026\", \"fullName\": \"体验账号\","
            + "   \"phone\": \"13800000009\", \"email\": \"demo@xinghe.example\", \"admin\": false},"
            + "  {\"userId\": \"10003\", \"username\": \"zhaoliu\", \"password\": \"Zl@123456\", \"fullName\": \"赵六\","
            + "   \"phone\": \"13800000003\", \"email\": \"zhaoliu@xinghe.example\", \"admin\": false, \"needModifyPwd\": true}"
            + "],"
            + "\"demoUsername\": \"demo\","
            + "\"invitations\": [{\"state\": \"invite-0001\", \"enterpriseUuid\": \"xinghe\", \"creator\": \"lisi\"}],"
            + "\"applications\": ["
            + "  {\"applicationUuid\": \"app-mail\", \"name\": \"企业邮箱\", \"logoUrl\": \"/public/image/app-mail.png\", \"startUrl\": \"https://mail.xinghe.example\","
            + "   \"downloadAppUrl\": \"\", \"androidAppId\": \"\", \"androidPackageName\": \"\", \"startupClassName\": \"\","
            + "   \"nativeApp\": false, \"oidcNativeApp\": false, \"supportSSO\": true, \"supportDeviceTypes\": [\"WEB\"],"
            + "   \"authorizedTime\": 1764547200000},"
            + "  {\"applicationUuid\": \"app-oa\", \"name\": \"办公系统\", \"logoUrl\": \"/public/image/app-oa.png\", \"startUrl\": \"https://oa.xinghe.example\","
            + "   \"downloadAppUrl\": \"\", \"androidAppId\": \"\", \"androidPackageName\": \"\", \"startupClassName\": \"\","
            + "   \"nativeApp\": false, \"oidcNativeApp\": false, \"supportSSO\": true, \"supportDeviceTypes\": [\"WEB\", \"ANDROID\"],"
            + "   \"authorizedTime\": 1764547200000},"
            + "  {\"applicationUuid\": \"app-crm\", \"name\": \"客户管理\", \"logoUrl\": \"/public/image/app-crm.png\","
            + "   \"startUrl\": \"/api/enterprise/mobile/sso/app-crm/accounts\", \"downloadAppUrl\": \"\", \"androidAppId\": \"com.xinghe.crm\","
            + "   \"androidPackageName\": \"\", \"startupClassName\": \"\","
            + "   \"nativeApp\": true, \"oidcNativeApp\": false, \"supportSSO\": true, \"supportDeviceTypes\": [\"ANDROID\"],"
            + "   \"authorizedTime\": 1764547200000},"
            + "  {\"applicationUuid\": \"app-hr\", \"name\": \"人事系统\", \"logoUrl\": \"/public/image/app-hr.png\","
            + "   \"startUrl\": \"/api/enterprise/mobile/oidc/app-hr/accounts\", \"downloadAppUrl\": \"\", \"androidAppId\": \"xinghehr\","
            + "   \"androidPackageName\": \"com.xinghe.hr\", \"startupClassName\": \"com.xinghe.hr.LoginActivity\","
            + "   \"nativeApp\": false, \"oidcNativeApp\": true, \"supportSSO\": true, \"supportDeviceTypes\": [\"ANDROID\"],"
            + "   \"authorizedTime\": 1764547200000}"
            + "],"
            + "\"appAccounts\": {\"zhangsan\": ["
            + "  {\"applicationUuid\": \"app-crm\", \"username\": \"zhangsan\"},"
            + "  {\"applicationUuid\": \"app-hr\", \"username\": \"zs.hr\"}"
            + "]},"
            + "\"bookmarks\": ["
            + "  {\"uuid\": \"bm-expense\", \"nickName\": \"报销系统\", \"linkUrl\": \"https://expense.xinghe.example\", \"logoUrl\": \"/public/image/bm-expense.png\","
            + "   \"createTime\": \"2026-11-02 09:30:00\", \"formatSeconds\": 1793583000000, \"sharerUsername\": \"\", \"shared\": false,"
            + "   \"account\": {\"username\": \"zhangsan\", \"password\": \"Bx@2026\"}}"
            + "],"
            + "\"announcements\": ["
            + "  {\"uuid\": \"notice-1\", \"title\": \"系统维护通知\", \"content\": \"本周六 22:00 至 24:00 进行系统维护，期间暂停登录。\","
            + "   \"imageUrl\": \"\", \"createTime\": \"2026-12-01 10:00:00\"}"
            + "],"
            + "\"networkApps\": {\"zhangsan\": ["
            + "  {\"uuid\": \"otp-git\", \"networkName\": \"代码仓库\", \"networkOtpUsername\": \"zhangsan\","
            + "   \"networkSecret\": \"JBFHX9CSUMMI2IFV\", \"qrCodeStr\": \"\", \"createTime\": \"2026-10-10 08:00:00\"}"
            + "]},"
            + "\"otpUsers\": {\"zhangsan\": ["
            + "  {\"applicationId\": \"idp-vpn\", \"applicationName\": \"VPN 网关\", \"username\": \"zhangsan\","
            + "   \"otpSecret\": \"GEZDGNBVGY3TQOJQ\", \"isInaccessible\": \"false\", \"send_time\": \"2026-10-10 08:00:00\"}"
            + "]},"
            + "\"vpnAccounts\": ["
            + "  {\"username\": \"zhangsan\", \"loginType\": \"U_P\", \"password\": \"Zs@123456\"},"
            + "  {\"username\": \"lisi\", \"loginType\": \"U_P_OTP\", \"password\": \"Ls@123456\", \"otpSecret\": \"GEZDGNBVGY3TQOJQ\"},"
            + "  {\"username\": \"zhaoliu\", \"loginType\": \"U_OTP\", \"otpSecret\": \"JBFHX9CSUMMI2IFV\"}"
            + "],"
            + "\"idpApplications\": [{\"applicationId\": \"idp-vpn\", \"name\": \"VPN 网关\"}],"
            + "\"version\": {\"idpVersion\": \"3.2.0\", \"newVersion\": \"1.0.0\", \"forceUpdate\": false,"
            + "  \"versionInfo\": \"修复已知问题\", \"downloadURL\": \"\"}"
            + "}";
}
