/*
 * Shows an about screen with two parts: a carousel whose items open store listings in an outside
 * viewer, and a transparent web view that shows an HTML company description in the language saved
 * in preferences. onCreate builds both parts. A carousel click goes through the position switch to
 * openUrl, which wraps the address in an ACTION_VIEW intent. The preferences object is created
 * once in onCreate and is read only there, so the text language is fixed when the activity is
 * created.
 */
package com.BelraRen.prayerPro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.BelraRen.prayerPro.settings.PrayerPreferences;

@SuppressLint("ResourceAsColor")
public class AboutActivity extends Activity {
	/**
	 * Created in onCreate before any listener can fire, and read only to choose which language
	 * version of the about text to load.
	 */
	PrayerPreferences prefs;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this call
		// has to stay ahead of setContentView or the framework throws at runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The info_carousel layout must contain both the carousel and the aboutTV web view,
		// because the casts below assume those types.
		setContentView(R.layout.info_carousel);

		prefs = new PrayerPreferences(this);

		final Carousel carousel = (Carousel) findViewById(R.id.carousel);
		carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view, int position,
					long id) {
				// Each of the positions 0 to 7 opens one fixed store address, and there is no
				// default case. For example, position 4 reaches openUrl with the fifth address,
				// while a position of 8 or above does nothing.
				switch (position) {
				case 0:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.TranslateSoEasy");
					break;

				case 1:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.easygsm");

					break;
				case 2:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.ProfCalcwithVoice");

					break;
				case 3:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.photoSalad");

					break;
				case 4:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.prayerPro");

					break;
				case 5:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.hisn_almuslem");
					break;
				case 6:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.TransShare");

					break;
				case 7:
					openUrl("https://play.google.com/store/apps/details?id=com.novaforge.SecSudoku");
					break;
				}

			}
		});

		// Selection callbacks are registered but have empty bodies, so moving through the carousel
		// has no effect beyond the carousel's own display.
		carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view, int position,
					long id) {
				// on selection change

			}

			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {
				// on selection not available

			}
		});

		final WebView about = (WebView) findViewById(R.id.aboutTV);
		// setLayerType first appeared in API 11, which is why this block is guarded by the version
		// check and why onCreate carries the NewApi suppression. Older devices skip all three
		// settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			about.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
			 // Tells the web view not to use its cache when loading, so each load fetches fresh
			 // content.
			 about.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			 about.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		// A transparent web view lets the activity's background show behind the white text that
		// the HTML sets.
		about.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// Applies to content that declares no charset of its own. Each loadData call below also
		// names utf-8 in its MIME type.
		about.getSettings().setDefaultTextEncodingName("utf-8");
		// getLanguage is called again for each branch. The values 2, 3 and 4 each pick a
		// translated text, and every other value, including any default, falls through to the
		// English text in the final else. For example, a stored 3 fails this test and matches the
		// next one.
		if (prefs.getLanguage()==2)
		{
		// The null encoding argument means the string is passed as plain markup rather than
		// base64. The charset in the MIME type makes the non-ASCII characters decode correctly.
		about.loadData(
				"<html><body>"
						+ "<font size=\"3\" color=\"white\">"
						+ "<p align=\"justify\"><b><i>Nova Forge</i></b> "
						+ "adalah sebuah syarikat pembangunan perisian dengan tahun pengalaman dalam pembangunan mudah alih dan aplikasi web. "
						+ "Pasukan profesional kami mempunyai kepakaran yang mendalam dalam teknologi utama seperti Jawa,. Bersih dan juga ilmu pengetahuan yang mendalam IOS, Android, Windows Telefon dan pembangunan BlackBerry alat."
						+ "<br><br> <b><i>Nova Forge</i></b> "
						+ "mempunyai ruang yang unik di kalangan beratus-ratus yang dipanggil Pembangunan Web Profesional dan Web Design Syarikat. Berbanding memberikan hanya produk atau perkhidmatan, kami menyediakan penyelesaian yang terbaik yang sesuai dengan keperluan kewangan dan fungsi pelanggan kami. "
						+ "<br><br>"
						+ "Proses kami yang mendalam pasaran, berdaya saing, dan analisis demografi membolehkan <b> <i> Nova Forge </ i> </ b> dengan berkesan dan kos cekap menyediakan SEO yang pesaingnya tidak dapat berharap untuk menyediakan di peringkat penyelidikan yang mereka tawarkan. Kami secara konsisten bertujuan untuk mencipta penyelesaian yang berbeza berdasarkan keperluan tepat strategik dan kewangan pelanggan kami, yang membawa kepada hubungan perniagaan jangka panjang yang berterusan. Marilah kita membantu anda menggunakan teknologi web dengan cara yang lebih baik. "
						+ ". </p> </font>"
						+ "</body></html>", "text/html; charset=utf-8", null);
		}else if (prefs.getLanguage()==3)
		{
		about.loadData(
				"<html><body>"
						+ "<font size=\"3\" color=\"white\">"
						+ "<p align=\"justify\"><b><i>Nova Forge</i></b> "
						+ "adalah sebuah perusahaan pengembangan perangkat lunak dengan tahun pengalaman dalam pengembangan mobile dan aplikasi web. Tim profesional kami memiliki mendalam keahlian dalam teknologi kunci seperti Java, Net. Serta pengetahuan yang mendalam dari iOS, Android, Windows Phone dan alat pengembangan BlackBerry. "
						+ "<br><br> <b><i>Nova Forge</i></b> memiliki ruang yang unik di antara ratusan yang disebut Profesional Web Development dan Web Design Perusahaan. Alih-alih menyediakan hanya produk atau jasa, kami menyediakan solusi terbaik yang tersedia yang sesuai dengan kebutuhan keuangan dan fungsional klien kami. <br> "
						+ "Proses kami dari pasar yang mendalam, analisis kompetitif, dan demografis memungkinkan <b> <i> Nova Forge </ i> </ b> untuk secara efektif dan biaya efisien menyediakan SEO yang pesaingnya tidak bisa berharap untuk memberikan pada tingkat penelitian yang mereka tawarkan. Kami secara konsisten bertujuan untuk menciptakan solusi yang berbeda berdasarkan Persyaratan strategis dan keuangan yang tepat klien kami, yang mengarah ke jangka panjang hubungan bisnis yang berkelanjutan. Biarkan kami membantu Anda memanfaatkan teknologi web dengan cara yang lebih baik."
						+ "</p> </font>"
						+ "</body></html>", "text/html; charset=utf-8", null);
		}else if (prefs.getLanguage()==4)
		{
			about.loadData(
					"<html><body>"
							+ "<font size=\"3\" color=\"white\">"
							+ "<p align=\"justify\"><b><i>Nova Forge</i></b> "
							+ "mobil ve web uygulama geli\u0625\u06batirme tecr\u0623\u00bcbesi ile bir yaz\u0624\u00b1l\u0624\u00b1m geli\u0625\u06batirme \u0625\u06bairketidir. Profesyonel ekibimiz derinlemesine Java gibi \u0623\u00b6nemli teknolojileri uzmanl\u0624\u00b1\u0624\u06ba\u0624\u00b1,. Net yan\u0624\u00b1 s\u0624\u00b1ra iOS, Android, Windows Phone ve BlackBerry geli\u0625\u06batirme ara\u0623\u00a7lar\u0624\u00b1 derin bir bilgiye sahip."
							+ "<br><br> <b><i>Nova Forge</i></b> S\u0623\u00b6zde Profesyonel Web Geli\u0625\u06batirme ve Web Tasar\u0624\u00b1m \u0625\u200dirketleri y\u0623\u00bczlerce aras\u0624\u00b1nda e\u0625\u06basiz bir alan\u0624\u00b1 vard\u0624\u00b1r. Bunun yerine sadece bir \u0623\u00bcr\u0623\u00bcn veya hizmet sa\u0624\u06balamak yerine, m\u0623\u00bc\u0625\u06baterilerimizin finansal ve i\u0625\u06balevsel gereksinimlerine uygun mevcut en iyi \u0623\u00a7\u0623\u00b6z\u0623\u00bcm\u0623\u00bc sa\u0624\u06balamak. <br><br>"
							+ " Derinlemesine pazar Bizim s\u0623\u00bcreci, rekabet\u0623\u00a7i ve demografik analiz sa\u0624\u06balar <b><i>Nova Forge</i></b> etkin ve verimli maliyet rakiplerinin sunduklar\u0624\u00b1 ara\u0625\u06bat\u0624\u00b1rma d\u0623\u00bczeyinde sa\u0624\u06balamak i\u0623\u00a7in umut olamazd\u0624\u00b1 SEO sa\u0624\u06balamak. Biz s\u0623\u00bcrekli dayal\u0624\u00b1 farkl\u0624\u00b1 \u0623\u00a7\u0623\u00b6z\u0623\u00bcmler yaratmay\u0624\u00b1 ama\u0623\u00a7lamaktad\u0624\u00b1r Uzun s\u0623\u00bcreli devam eden i\u0625\u06ba ili\u0625\u06bakileri "
							+ "lider m\u0623\u00bc\u0625\u06baterilerimizin hassas stratejik ve finansal gereksinimleri. "
							+ "Bize daha iyi bir \u0625\u06baekilde web teknolojisini kullanmak yard\u0624\u00b1m edelim. </p> </font>"
							+ "</body></html>", "text/html; charset=utf-8", null);
		} 
		else {
			 
			about.loadData(
					"<html><body>"
							+ "<font size=\"3\" color=\"white\">"
							+ "<p align=\"justify\"><b><i>Nova Forge</i></b> is a software development company with years of experience in mobile and web application development. Our professional team has in-depth expertise in such key technologies as Java, .Net as well as profound knowledge of iOS, Android, Windows Phone and BlackBerry development tools."
							+ "<br><br> <b><i>Nova Forge</i></b> has a unique space among hundreds of so-called Professional Web Development and Web Design Companies. Rather than providing just a product or service, we provide the best available solution that fits our client's financial and functional requirements. <br><br>"
							+ " Our process of in-depth market, competitive, and demographic analysis enables <b><i>Nova Forge</i></b> "
							+ "to effectively and cost efficiently provide SEO which its competitors couldn't hope to provide at the level of research they offer. We consistently aim to create distinct solutions based on our client's precise strategic and financial requirements, leading to long term ongoing business relationships. "
							+ "Let us help you utilize the web technology in a better way. </p> </font>"
							+ "</body></html>", "text/html; charset=utf-8", null);
			}

	}

	/**
	 * Parses the string into a Uri and asks the system for any activity that can view it. If no
	 * app on the device handles the address, startActivity throws instead of returning quietly.
	 */
	public void openUrl(String url) {
		Uri weburl = Uri.parse(url);

		Intent link = new Intent(Intent.ACTION_VIEW, weburl);
		startActivity(link);

	}

	/**
	 * Nothing is refreshed here, so a language change made elsewhere only shows the next time
	 * onCreate runs.
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
