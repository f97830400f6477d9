package spice.digital.com.nurseryrhymes;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int abcd=0x7f020000;
        public static final int abcdefg=0x7f020001;
        public static final int baba_black_sheep=0x7f020002;
        public static final int background=0x7f020003;
        public static final int bits_of_paper=0x7f020004;
        public static final int download=0x7f020005;
        public static final int download_pressed=0x7f020006;
        public static final int downloadfocus=0x7f020007;
        public static final int fish_alive=0x7f020008;
        public static final int five_little_ducks=0x7f020009;
        public static final int head_and_shoulder=0x7f02000a;
        public static final int hickory_dickory_dock=0x7f02000b;
        public static final int hokey_pokey=0x7f02000c;
        public static final int humpty_dumpty=0x7f02000d;
        public static final int i_am_a_little_teapot=0x7f02000e;
        public static final int i_hear_thunder=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int if_you_are_happy=0x7f020011;
        public static final int jack_and_jill=0x7f020012;
        public static final int launcher_icon=0x7f020013;
        public static final int list_selector=0x7f020014;
        public static final int little_jack_horner=0x7f020015;
        public static final int lyrics=0x7f020016;
        public static final int lyrics_pressed=0x7f020017;
        public static final int lyricsfocus=0x7f020018;
        public static final int mary_had_a_little_lamb=0x7f020019;
        public static final int mulberry_bush=0x7f02001a;
        public static final int next=0x7f02001b;
        public static final int next_pressed=0x7f02001c;
        public static final int nextfocus=0x7f02001d;
        public static final int old_macdownald_had_a_farm=0x7f02001e;
        public static final int one_man_mow=0x7f02001f;
        public static final int pause=0x7f020020;
        public static final int pause_button=0x7f020021;
        public static final int play=0x7f020022;
        public static final int play_button=0x7f020023;
        public static final int playerbackground=0x7f020024;
        public static final int polly_put_the_kettle_on=0x7f020025;
        public static final int popup=0x7f020026;
        public static final int potato=0x7f020027;
        public static final int prev_pressed=0x7f020028;
        public static final int previous=0x7f020029;
        public static final int previousfocus=0x7f02002a;
        public static final int ringtone_pressed=0x7f02002b;
        public static final int setasringtone=0x7f02002c;
        public static final int setasringtonefocus=0x7f02002d;
        public static final int splash=0x7f02002e;
        public static final int stripe=0x7f02002f;
        public static final int stripefocus=0x7f020030;
        public static final int ten_green_bottles=0x7f020031;
        public static final int ten_in_a_bed=0x7f020032;
        public static final int ten_little_fingers=0x7f020033;
        public static final int ten_little_monkeys=0x7f020034;
        public static final int this_old_man=0x7f020035;
        public static final int three_little_kittens=0x7f020036;
        public static final int thumb_transparent=0x7f020037;
        public static final int thumbnail=0x7f020038;
        public static final int twinkle_twinkle_little_star=0x7f020039;
        public static final int wheels_of_the_bus=0x7f02003a;
    }
    public static final class id {
        public static final int button1=0x7f050000;
        public static final int download_btn=0x7f050011;
        public static final int imageView1=0x7f050001;
        public static final int lin_lay1=0x7f050010;
        public static final int listView1=0x7f05000a;
        public static final int lyrics_btn=0x7f050013;
        public static final int lyrics_txt=0x7f050009;
        public static final int next_btn=0x7f05000e;
        public static final int play_pause_btn=0x7f05000c;
        public static final int prev_btn=0x7f05000f;
        public static final int progress_bar=0x7f05000d;
        public static final int rel_lay1=0x7f050002;
        public static final int ringtone_btn=0x7f050012;
        public static final int song_name_txt=0x7f05000b;
        public static final int status_icon=0x7f050005;
        public static final int status_progress=0x7f050007;
        public static final int status_text=0x7f050006;
        public static final int tabbannerimage=0x7f050008;
        public static final int textView1=0x7f050003;
        public static final int textView2=0x7f050004;
    }
    public static final class layout {
        public static final int custom_dialogbox=0x7f030000;
        public static final int custom_list_adapter=0x7f030001;
        public static final int download_progress=0x7f030002;
        public static final int lyrics=0x7f030003;
        public static final int main=0x7f030004;
        public static final int main1=0x7f030005;
        public static final int media_screen=0x7f030006;
        public static final int splash_screen=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
