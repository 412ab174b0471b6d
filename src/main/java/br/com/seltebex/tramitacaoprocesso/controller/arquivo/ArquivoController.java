/*
 * Tracks temporary files by path in a database table and clears them every night. gravar records
 * one path, and the scheduled deletaArquivos reads every recorded path, deletes each file that
 * still exists on disk, then empties the table. Each database step opens its own Conexao as the
 * integration user. The two write steps run inside an explicit transaction that is committed
 * before try-with-resources closes the connection.
 */
package br.com.seltebex.tramitacaoprocesso.controller.arquivo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.arquivo.ArquivoTempDAO;
import br.com.seltebex.tramitacaoprocesso.model.arquivo.ArquivoTempModel;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ArquivoController {

    /**
     * This is a read-only lookup of all recorded paths, so it opens no transaction; the connection
     * is closed once the list is returned.
     */
    private List<ArquivoTempModel> getListaPath() {

        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            return new ArquivoTempDAO(conexao).getPaths();
        }

    }

    public void gravar(String path) {

        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;

        ArquivoTempModel model = new ArquivoTempModel();

        model.setPath(path);

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            conexao.beginTransaction();
            new ArquivoTempDAO(conexao).gravar(model);

            conexao.commitTransaction();
        }

    }

    /**
     * This Spring cron has six fields (second, minute, hour, day, month, weekday), so the job runs
     * every day at 23:00:00 server time.
     */
    @Scheduled(cron = "0 0 23 * * *")
    private void deletaArquivos() {

        List<ArquivoTempModel> lista = getListaPath();

        for (ArquivoTempModel arquivoTempModel : lista) {

            File arquivo = new File(arquivoTempModel.getPath());

            this.excluirArquivoTemporario(arquivo);

        }

        // The table is emptied after the loop even when some deletions failed, because
        // excluirArquivoTemporario only logs an IOException; a path whose file could not be
        // deleted is removed from the table as well.
        this.excluirTodosArquivosTempModel();
    }

    private void excluirArquivoTemporario(File arquivo) {

        // A file that no longer exists is skipped silently, so a path that was already removed
        // does not interrupt the loop.
        if (arquivo != null && arquivo.exists()) {
            try {
                Files.delete(arquivo.toPath());
            } catch (IOException e) {
                System.err.println("Erro ao excluir arquivo temporário: " + e.getMessage());
            }
        }

    }

    public void excluirTodosArquivosTempModel() {

        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            conexao.beginTransaction();

            new ArquivoTempDAO(conexao).excluirTudo();
            conexao.commitTransaction();

        }
    }

}
